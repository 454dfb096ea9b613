package android.aldevio.com.gpswoxclientv3.models.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * One event of a device, as listed by get_events. type is one of "zone_in", "zone_out",
 * "overspeed", "stop_duration", "expired_device" or another server type. latitude and longitude
 * are null when the event has no position. Absent keys leave the fields null.
 */
public class Event {

	/**
	 * The id is a primitive, so an absent id reads 0. The other fields read null when absent.
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("type")
	private String type;

	@SerializedName("name")
	private String name;

	@SerializedName("message")
	private String message;

	@SerializedName("device_name")
	private String device_name;

	@SerializedName("address")
	private String address;

	/**
	 * Boxed so a missing position stays null. Unboxing it without a check throws a
	 * NullPointerException.
	 */
	@SerializedName("latitude")
	private Double latitude;

	@SerializedName("longitude")
	private Double longitude;

	/**
	 * Speed here is a nullable Double, unlike the Integer speed of history messages.
	 */
	@SerializedName("speed")
	private Double speed;

	@SerializedName("time")
	private String time;

	public int getId(){
		return id;
	}

	public String getType(){
		return type;
	}

	public String getName(){
		return name;
	}

	public String getMessage(){
		return message;
	}

	public String getDevice_name(){
		return device_name;
	}

	public String getAddress(){
		return address;
	}

	public Double getLatitude(){
		return latitude;
	}

	public Double getLongitude(){
		return longitude;
	}

	public Double getSpeed(){
		return speed;
	}

	public String getTime(){
		return time;
	}
}
