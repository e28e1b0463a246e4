/*
 * Parses a post response and marks success only when the error code is 0.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTweetActionResponseComponents extends BaseResponseComponents {

	@SuppressWarnings("unused")
	private static final String TAG = PostTweetActionResponseComponents.class.getSimpleName();
	
	public void setData(String jsonString) {
		
		// Empty or malformed JSON, or a missing "error" object, throws JSONException here and
		// leaves the success flag and error as they were.
		try {
			JSONObject node = new JSONObject(jsonString);
			
			setError(node.getJSONObject("error"));
			if(getErrorCode() == 0) {
				setResult(true);
			}
		}
		catch(JSONException e) {
		}
	}
}
