/*
 * Parses a tweet-list response into a JsonComponentsTweetList and exposes its paging fields and
 * each tweet's fields by index. setData replaces the list before parsing. Each index getter checks
 * the index against getTweetCount and returns null when it is out of range or no data was set;
 * getIconSize returns Integer.MAX_VALUE instead. getTweet(String) finds a tweet by id through the
 * same index getters.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTweetListResponseComponents extends BaseResponseComponents {

	@SuppressWarnings("unused")
	private static final String TAG = GetTweetListResponseComponents.class.getSimpleName();
	
	/**
	 * Null until setData runs; the getters treat null as an empty list.
	 */
	private JsonComponentsTweetList tweetList = null;

	public String getAccountType(int index) {
		
		// Only an index at or past the count returns null; a negative index reaches ArrayList.get,
		// which throws IndexOutOfBoundsException.
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).accountType : null;
	}

	public String getArea(int index) {

		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).area : null;
	}
	
	public String getAreaX(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).areaX : null;
	}
	
	public String getAreaY(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).areaY : null;
	}
	
	public String getBookCode(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).bookCode : null;
	}
	
	public String getCreatedAt(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).createdAt : null;
	}
	
	public int getIconSize(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).getIconSize() : Integer.MAX_VALUE;
	}
	
	public String getIconUrl(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).iconUrl : null;
	}
	
	/**
	 * After a parse, the paging values are the strings from the response, or "" when their key was
	 * missing.
	 */
	public String getLimit() {

		return tweetList == null ? null : tweetList.limit;
	}
	
	public String getMessage(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).message : null;
	}
	
	public String getPage() {

		return tweetList == null ? null : tweetList.page;
	}
	
	public String getPageNo(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).pageNo : null;
	}
	
	public String getScreenName(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).screenName : null;
	}

	public String getTotalCount() {
		
		return tweetList == null ? null : tweetList.totalCount;
	}
	
	public TweetComponents getTweet(int index) {
		
		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index) : null;
	}

	public TweetComponents getTweet(String tweetId) {

		if(tweetList != null) {
			int count = tweetList.getTweetCount();
			for(int i = 0; i < count; i++) {
				// tweetId must not be null, since equals is called on it; with duplicate ids, the
				// first match in list order is returned.
				if(tweetId.equals(getTweetId(i))) {
					return getTweet(i);
				}
			}
		}

		return null;
	}

	public int getTweetCount() {
		
		return tweetList == null ? 0 : tweetList.getTweetCount();
	}
	
	public String getTweetId(int index) {

		return tweetList != null && getTweetCount() > index ? tweetList.getTweet(index).tweetId : null;
	}
	
	public void setData(String jsonString) {
		
		// The list is replaced before the input is checked, so an empty string, bad JSON or an
		// error response all drop the tweets from an earlier call.
		tweetList = new JsonComponentsTweetList();
		if(TextUtils.isEmpty(jsonString)) {
			dispose();
		}
		else {
			try {
				JSONObject node = new JSONObject(jsonString);
				
				setError(node.getJSONObject("error"));
				if(getErrorCode() == 0) {
					JSONObject data = node.getJSONObject("data");
					{
						tweetList.totalCount = data.optString("total_count", "");
						tweetList.page = data.optString("page", "");
						tweetList.limit = data.optString("limit", "");
						
						// A missing "tweets" array throws JSONException, which leaves the paging
						// fields set, no tweets and success unchanged.
						JSONArray tweets = data.getJSONArray("tweets");
						int count = tweets.length();
						if(count > 0) {
							for(int i = 0; i < count; i++) {
								tweetList.parse(tweets.getJSONObject(i));
							}
						}
					}
					
					// Success comes from the response's own "result" flag, read only after all
					// tweets are parsed; a missing flag throws, and success is not set.
					setResult(node.getBoolean("result"));
				}
			}
			catch(JSONException e) {
			}
		}
	}
}
