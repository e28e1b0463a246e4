/*
 * Describes one balloon anchored to a rectangle, in one of two kinds chosen by the constructor. A
 * tweet balloon has the tweet's id, screen name, message, time and icon URL, with no click
 * listener. A new-tweet balloon has only a click listener, with empty strings and a null icon URL.
 */
package jp.co.dalvozo.viewer.functions.tweet.data;

import android.graphics.Rect;
import android.view.View;

public class TweetBalloonComponents {
	
	public final static int TYPE_TWEET = 1;
	/**
	 * TYPE_DEFAULT has the same value as TYPE_TWEET, so getType cannot tell them apart.
	 */
	public final static int TYPE_DEFAULT = 1;
	public final static int TYPE_NEW = 2;
	
	private final int type;
	private final Rect anchorRect;
	private String iconUrl;
	protected String tweetId = "";
	private String screenName = "";
	private String message = "";
	private String createdAt = "";
	/**
	 * Set only by the new-tweet constructor; tweet balloons return null.
	 */
	private View.OnClickListener clickListener = null;
	
	public Rect getAnchorRect() {
		return anchorRect;
	}
	
	public View.OnClickListener getClickListener() {
		return clickListener;
	}
	
	public String getCreatedAt() {
		return createdAt;
	}
	
	public String getIconUrl() {
		
		return iconUrl;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getScreenName() {
		return screenName;
	}
	
	public String getTweetId() {
		return tweetId;
	}
	
	public int getType() {
		
		return type;
	}
	
	public TweetBalloonComponents(Rect anchor, View.OnClickListener listener) {
		
		type = TYPE_NEW;
		
		anchorRect = anchor;
		clickListener = listener;
	}
	
	public TweetBalloonComponents(Rect anchor, String tweetId, String screenName, String message, String createdAt, String iconUrl) {
		
		type = TYPE_TWEET;
		
		anchorRect = anchor;
		
		this.tweetId = tweetId;
		this.screenName = screenName;
		this.message = message;
		this.createdAt = createdAt;
		this.iconUrl = iconUrl;
	}
	
	@Override
	public String toString() {
		return "{ " + "tweetId=" + tweetId + ", screenName=" + screenName + ", message=" + message + ", createdAt=" + createdAt + ", iconUrl=" + iconUrl + " }";
	}
}
