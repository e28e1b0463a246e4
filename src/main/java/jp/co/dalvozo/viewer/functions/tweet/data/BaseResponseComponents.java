/*
 * Holds the success flag and the error code and message shared by the response parsers that extend
 * it. dispose puts them back to their defaults: not successful, code -1 and an empty message.
 * Subclasses then set them from the parsed JSON through setError and setResult.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseResponseComponents {
	
	protected class ErrorComponents {
		
		private int code;
		private String message;
		
		public ErrorComponents() {
			this(-1, "");
		}
		
		public ErrorComponents(int code, String message) {
			this.code = code;
			this.message = message;
		}
	}
	
	private boolean success;
	private ErrorComponents error;
	
	public BaseResponseComponents() {
		
		dispose();
	}
	
	public void dispose() {
		
		success = false;
		error = new ErrorComponents();
	}
	
	public int getErrorCode() {
		
		return error.code;
	}
	
	public String getErrorMessage() {
		
		return error.message;
	}
	
	public boolean isSuccess() {
		
		return success;
	}
	
	public void setError(ErrorComponents error) {
	
		this.error = error;
	}
	
	public void setError(JSONObject data) {
		
		try {
			// The code is read before the message, so a missing "error_message" keeps the new code
			// with the old message, and a missing "error_code" changes neither.
			error.code = data.getInt("error_code");
			error.message = data.getString("error_message");
		}
		catch(JSONException e) {
		}
	}
	
	public void setResult(boolean success) {
		
		this.success = success;
	}
}
