package android.aldevio.com.gpswoxclientv3.models.history.historyMessages;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of history messages: the total count over all pages, the number of the last page and
 * this page's messages. Absent numbers read as 0 and an absent list as empty.
 */
public class Messages {

	@SerializedName("total")
	private int total;

	@SerializedName("last_page")
	private int lastPage;

	/**
	 * The list starts empty, so an absent data key gives an empty page instead of null.
	 */
	@SerializedName("data")
	private List<Data> data = new ArrayList<>();

	public int getTotal(){
		return total;
	}

	public int getLastPage(){
		return lastPage;
	}

	public List<Data> getData(){
		return data;
	}
}
