package android.aldevio.com.gpswoxclientv3.models.edit_device;

import com.google.gson.annotations.SerializedName;

/**
 * Arrow icon choice of a device: the icon id and the colour name for each state. The colours start
 * as the app's defaults (green, yellow, red, yellow). Passed between screens as Gson JSON.
 */
public class ArrowsColorsModel {

	/**
	 * There is no setter, so icon_id is set only from JSON. It reads 0 when absent.
	 */
	@SerializedName("icon_id")
	private int icon_id;

	/**
	 * Field initializers run in the no-arg constructor, so Gson keeps these default colours for
	 * any colour key the JSON leaves out.
	 */
	@SerializedName("icon_moving")
	private String icon_moving = "green";

	@SerializedName("icon_stopped")
	private String icon_stopped = "yellow";

	@SerializedName("icon_offline")
	private String icon_offline = "red";

	@SerializedName("icon_engine")
	private String icon_engine = "yellow";

	public int getIcon_id(){
		return icon_id;
	}

	public String getIcon_moving(){
		return icon_moving;
	}

	public void setIcon_moving(String icon_moving){
		this.icon_moving = icon_moving;
	}

	public String getIcon_stopped(){
		return icon_stopped;
	}

	public void setIcon_stopped(String icon_stopped){
		this.icon_stopped = icon_stopped;
	}

	public String getIcon_offline(){
		return icon_offline;
	}

	public void setIcon_offline(String icon_offline){
		this.icon_offline = icon_offline;
	}

	public String getIcon_engine(){
		return icon_engine;
	}

	public void setIcon_engine(String icon_engine){
		this.icon_engine = icon_engine;
	}
}
