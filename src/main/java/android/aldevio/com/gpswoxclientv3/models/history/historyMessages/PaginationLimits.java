/*
 * Gson model for a JSON object with four properties named "50", "100", "200" and "400". Each
 * @SerializedName maps one key to a field, because Java names cannot start with a digit, and a key
 * absent from the JSON leaves its field null.
 */
package android.aldevio.com.gpswoxclientv3.models.history.historyMessages;

import com.google.gson.annotations.SerializedName;

public final class PaginationLimits{

	@SerializedName("50")
	private Integer _50;

	@SerializedName("100")
	private Integer _100;

	@SerializedName("200")
	private Integer _200;

	@SerializedName("400")
	private Integer _400;

	public Integer get50(){
		return _50;
	}

	public void set50(Integer _50){
		this._50 = _50;
	}

	public Integer get100(){
		return _100;
	}

	public void set100(Integer _100){
		this._100 = _100;
	}

	public Integer get200(){
		return _200;
	}

	public void set200(Integer _200){
		this._200 = _200;
	}

	public Integer get400(){
		return _400;
	}

	public void set400(Integer _400){
		this._400 = _400;
	}
}
