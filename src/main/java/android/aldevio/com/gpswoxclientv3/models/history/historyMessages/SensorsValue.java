/*
 * Gson model holding two String values read from the JSON keys "10576" and "10577". The fields
 * carry an underscore because Java names cannot begin with digits, and absent keys stay null.
 */
package android.aldevio.com.gpswoxclientv3.models.history.historyMessages;

import com.google.gson.annotations.SerializedName;

public class SensorsValue {

	@SerializedName("10576")
	private String _10576;

	@SerializedName("10577")
	private String _10577;

	public String get10576(){
		return _10576;
	}

	public void set10576(String _10576){
		this._10576 = _10576;
	}

	public String get10577(){
		return _10577;
	}

	public void set10577(String _10577){
		this._10577 = _10577;
	}


}
