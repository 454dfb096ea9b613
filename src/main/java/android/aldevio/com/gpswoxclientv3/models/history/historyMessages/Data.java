package android.aldevio.com.gpswoxclientv3.models.history.historyMessages;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One raw message of a device. time is the server's time text (may be empty), deviceTime the
 * time the device reported. sensorsValue maps sensor ids to their values. Absent keys leave the
 * fields null.
 */
public class Data {

	@SerializedName("time")
	private String time;

	@SerializedName("device_time")
	private String deviceTime;

	/**
	 * These are boxed types, so a missing speed or coordinate reads as null rather than 0.
	 * Unboxing one without a check throws.
	 */
	@SerializedName("speed")
	private Integer speed;

	@SerializedName("latitude")
	private Double latitude;

	@SerializedName("longitude")
	private Double longitude;

	@SerializedName("altitude")
	private Double altitude;

	@SerializedName("course")
	private Double course;

	/**
	 * Values stay as text, as sent. The map is null when the key is absent.
	 */
	@SerializedName("sensors_value")
	private Map<String, String> sensorsValue;

	public String getTime(){
		return time;
	}

	public String getDeviceTime(){
		return deviceTime;
	}

	public Integer getSpeed(){
		return speed;
	}

	public Double getLatitude(){
		return latitude;
	}

	public Double getLongitude(){
		return longitude;
	}

	public Double getAltitude(){
		return altitude;
	}

	public Double getCourse(){
		return course;
	}

	public Map<String, String> getSensorsValue(){
		return sensorsValue;
	}
}
