package android.aldevio.com.gpswoxclientv3.models.history.historyMessages;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of get_history_messages: one page of the device's raw messages under "messages". The
 * field stays null when the key is absent.
 */
public class HistoryMessagesResponse {

	@SerializedName("messages")
	private Messages messages;

	/**
	 * This is null when the reply has no messages key, so check it before reading the page.
	 */
	public Messages getMessages(){
		return messages;
	}
}
