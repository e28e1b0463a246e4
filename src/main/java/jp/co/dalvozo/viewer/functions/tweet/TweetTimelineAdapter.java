/*
 * Parses a tweet-list JSON response once, in the constructor, into a list of TweetComponents and
 * shows that list in a RecyclerView in reverse order. onCreateViewHolder inflates a row and finds
 * its views. onBind fills those views from getTweetAt and stores the tweet as the row's tag.
 * Clicks on the row and on its button reach the shared listener as Bundles that carry an action
 * code. The adapter has no method to change the list after construction.
 */
package jp.co.dalvozo.viewer.functions.tweet;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswAdapterUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.viewer.functions.tweet.data.GetTweetListResponseComponents;
import jp.co.dalvozo.viewer.functions.tweet.data.TweetComponents;

public class TweetTimelineAdapter extends RecyclerView.Adapter<TweetTimelineAdapter.ViewHolder> {

	@SuppressWarnings("unused")
	private static final String TAG = TweetTimelineAdapter.class.getSimpleName();
	
	private final MrswIssueXmlLoader issueXmlLoader = MrswLibraryManager.getInstance().getIssueXmlLoader();
	
	/**
	 * Filled once by the constructor in response order and never changed afterwards; empty when
	 * the response did not report success.
	 */
	private final ArrayList<TweetComponents> tweets;
	private final MrswAdapterUtils.OnItemClickListener itemClickListener;
	
	// Items are shown in reverse order of the loaded list
	private TweetComponents getTweetAt(int index) {
		// Maps a position to the mirrored list index: with 3 tweets, position 0 reads index 2 and
		// position 2 reads index 0.
		return tweets.get(getItemCount() - (index + 1));
	}
	
	@Override
	public int getItemCount() {
		return tweets.size();
	}
	
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.onBind(position);
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because RecyclerView adds the row to the parent itself.
		View view = inflater.inflate(R.layout.mrsw_viewholder_tweet_timeline, parent, false);
		
		return new ViewHolder(view);
	}
	
	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		private ImageView avatarImage;
		private SetAvatarImageTask avatarTask;
		private TextView screenNameText;
		private TextView messageText;
		private TextView pageText;
		private TextView timestampText;
		private ImageButton goToTwitterButton;
		
		@Override
		public void onClick(View v) {
			// The tag is the TweetComponents that onBind last set on this row, so a click reports
			// the tweet the row currently shows.
			TweetComponents tag = (TweetComponents)v.getTag();
			Bundle args = new Bundle();
			// Action 201 carries the tweet's id and page number, while action 202 below carries
			// only the screen name, so the listener tells the two clicks apart by this code.
			args.putInt("action", 201);
			args.putString("tweetId", tag.getTweetId());
			args.putString("pageId", tag.getPageNo());
			itemClickListener.onItemClick(args);
		}
		
		public void onBind(int position) {
			final TweetComponents tweet = getTweetAt(position);
			// Stored for onClick, which reads it back from the clicked view.
			itemView.setTag(tweet);
			
			// Each bind starts a new avatar task for the tweet's icon URL, including binds of
			// recycled holders, and cancels the holder's earlier one so its late answer is dropped.
			if (avatarTask != null) {
				avatarTask.cancel(true);
			}
			avatarTask = new SetAvatarImageTask(avatarImage, null);
			MrswTaskSupporter.executeTask(avatarTask, tweet.getIconUrl());
			// A screen name "abc" is shown as "@abc".
			screenNameText.setText(String.format("@%s", tweet.getScreenName()));
			messageText.setText(tweet.getMessage());
			timestampText.setText(MrswTweetSupporter.getDateFormatString(tweet.getCreatedAt()));
			// A new listener is made on every bind so that it captures this bind's tweet, not one
			// from an earlier use of the recycled holder.
			goToTwitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putInt("action", 202);
					args.putString("screenName", tweet.getScreenName());
					itemClickListener.onItemClick(args);
				}
			});
		}
		
		public ViewHolder(View itemView) {
			super(itemView);
			
			// The holder handles clicks on the whole row; the button gets its own listener in
			// onBind.
			itemView.setOnClickListener(this);
			avatarImage = (ImageView)itemView.findViewById(R.id.mrsw_image_avatar);
			screenNameText = (TextView)itemView.findViewById(R.id.mrsw_text_screen_name);
			messageText = (TextView)itemView.findViewById(R.id.mrsw_text_tweet);
			pageText = (TextView)itemView.findViewById(R.id.mrsw_text_page);
			timestampText = (TextView)itemView.findViewById(R.id.mrsw_text_timestamp);
			goToTwitterButton = (ImageButton)itemView.findViewById(R.id.mrsw_image_go_to_twitter);
		}
	}
	
	public TweetTimelineAdapter(String tweetListJson, MrswAdapterUtils.OnItemClickListener listener) {
		
		GetTweetListResponseComponents jsonTweetList = new GetTweetListResponseComponents();
		jsonTweetList.setData(tweetListJson);
		
		tweets = new ArrayList<TweetComponents>();
		// When the response failed or could not be parsed, the loop is skipped and the adapter
		// shows no rows.
		if(jsonTweetList.isSuccess()) {
			int tweetCount = jsonTweetList.getTweetCount();
			for(int i = 0; i < tweetCount; i++) {
				tweets.add(jsonTweetList.getTweet(i));
			}
		}
		
		itemClickListener = listener;
	}
}
