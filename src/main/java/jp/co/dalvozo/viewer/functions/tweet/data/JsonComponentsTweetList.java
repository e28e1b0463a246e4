/*
 * Holds one tweet-list response: the paging values as strings and the tweets in response order,
 * each built by parse from one JSON tweet object.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import java.util.ArrayList;

import org.json.JSONObject;

class JsonComponentsTweetList {
	
	protected String totalCount;
	protected String page;
	protected String limit;
	
	/**
	 * getTweet passes the index straight to ArrayList.get, so an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	protected ArrayList<TweetComponents> tweets = new ArrayList<TweetComponents>();
	
	public TweetComponents getTweet(int index) {
		
		return tweets != null ? tweets.get(index) : null;
	}
	
	public int getTweetCount() {
		
		return tweets != null ? tweets.size() : 0;
	}
	
	public void parse(JSONObject data) {
		
		TweetComponents newValue = new TweetComponents();
		// Any missing key gives "" rather than null, so the tweet getters return "" for absent
		// fields.
		newValue.tweetId = data.optString("t_tweet_id", "");
		newValue.bookCode = data.optString("book_code", "");
		newValue.pageNo = data.optString("page_no", "");
		newValue.area = data.optString("area", "");
		newValue.areaX = data.optString("area_x", "");
		newValue.areaY = data.optString("area_y", "");
		newValue.screenName = data.optString("screen_name", "");
		newValue.message = data.optString("message", "");
		newValue.iconUrl = data.optString("icon_url", "");
		newValue.accountType = data.optString("account_type", "");
		newValue.createdAt = data.optString("created_at", "");

		tweets.add(newValue);
	}
	
	@Override
	public String toString() {
		return "{ " + "totalCount=" + totalCount + ", page=" + page + ", limit=" + limit + ", tweetList.size=" + getTweetCount() + " }";
	}
}
