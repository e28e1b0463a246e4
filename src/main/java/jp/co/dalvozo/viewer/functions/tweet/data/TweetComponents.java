/*
 * Holds one tweet's fields as strings and looks up its icon size lazily.
 * JsonComponentsTweetList.parse, in the same package, fills the fields directly.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;

public class TweetComponents {

	protected String tweetId;
	protected String bookCode;
	protected String pageNo;
	protected String area;
	protected String areaX;
	protected String areaY;
	protected String screenName;
	protected String message;
	protected String iconUrl;
	protected String accountType;
	protected String createdAt;
	/**
	 * 0 means the size has not been looked up yet.
	 */
	private int iconSize = 0;
	
	public String getAreaX() {
		
		return areaX;
	}
	
	public String getAreaY() {
		
		return areaY;
	}
	
	public String getCreatedAt() {
		
		return createdAt;
	}

	public int getIconSize() {
		
		if(iconSize == 0) {
			// The looked-up size is cached; if the lookup returns 0, it runs again on the next
			// call.
			iconSize = MrswTweetSupporter.getAccountAttributeSize(screenName);
		}

		return iconSize;
	}
	
	public String getIconUrl() {
		
		return iconUrl;
	}

	public String getMessage() {
		
		return message;
	}
	
	public String getPageNo() {
		
		return pageNo;
	}
	
	public String getScreenName() {

		return screenName;
	}
	
	public String getTweetId() {
		
		return tweetId;
	}
	
	@Override
	public String toString() {
		return "{ tweetId=" + tweetId + ", bookCode=" + bookCode + ", pageNo=" + pageNo + ", area=" + area + ", areaX=" + areaX + ", areaY=" + areaY + ", screenName=" + screenName + ", message=" + message + ", iconUrl=" + iconUrl + ", accountType=" + accountType + ", createdAt=" + createdAt + " }";
	}
}
