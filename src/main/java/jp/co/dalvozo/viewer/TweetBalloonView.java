/*
 * Shows a popup balloon next to an anchor rectangle, either holding a tweet or a menu entry. show
 * records the id, type and anchor, then lays an avatar frame over the anchor and builds the
 * balloon. The balloon content is chosen by type, measured, capped in width, placed above the
 * anchor when it fits or below otherwise, and given an arrow pointing at the anchor's centre.
 * dismiss only starts the exit animation.
 */
package jp.co.dalvozo.viewer;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.common.utils.MrswVersionUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;
import jp.co.dalvozo.viewer.functions.tweet.SetAvatarImageTask;
import jp.co.dalvozo.viewer.functions.tweet.data.TweetBalloonComponents;

class TweetBalloonView extends FrameLayout {
	private static final String TAG = TweetBalloonView.class.getSimpleName();
	
	private String tweetId = null;
	/**
	 * Values other than 1 and 2 make both loadAvatar and showBalloon return without adding
	 * anything.
	 */
	private int balloonType = 1;	// 1: ツイート, 2: メニュー
	private ImageView avatarView = null;
	/**
	 * Set by show before any layout work; both computeX and computeY read it.
	 */
	private Rect anchorRect;
	private final LayoutInflater inflater;
	private View balloonView;
	private ScrollView scrollView;
	private ViewGroup container;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private boolean above = true;
	
	public TweetBalloonView(Context context) {
		super(context);
		
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		balloonView = inflater.inflate(R.layout.mrsw_tweet_balloon_window, null);
		scrollView = (ScrollView) balloonView.findViewById(R.id.mrsw_view_balloon);
		container = (ViewGroup) balloonView.findViewById(R.id.mrsw_layout_container);
		arrowUp = (ImageView) balloonView.findViewById(R.id.mrsw_image_balloon_arrow_up);
		arrowDown = (ImageView) balloonView.findViewById(R.id.mrsw_image_balloon_arrow_down);
	}
	
	/**
	 * Picks the balloon's left edge with a 5 px gap. If it would overflow the right edge, it is
	 * pulled back inside: anchor left 800, width 400 and maxWidth 1080 give 800+405 > 1080, so x =
	 * 675, never below 0. If the anchor is wider than the balloon, the balloon is centred on it.
	 * Otherwise it starts 5 px left of the anchor.
	 */
	private int computeX(int width, int maxWidth) {
		
		int x = 0;
		if (anchorRect.left + width + 5 > maxWidth) {
			x = maxWidth - (width + 5);
			if (x < 0) x = 0;
		} else if (anchorRect.width() > width) {
			x = anchorRect.centerX() - width/2;
		} else {
			x = anchorRect.left - 5;
		}
		return x;
	}
	
	private void loadAvatar(String url) {
		avatarView = new ImageView(getContext());
		avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		if (balloonType == 1) {
			// The avatar image arrives asynchronously from the task; the frame is positioned
			// straight away.
			MrswTaskSupporter.executeTask(new SetAvatarImageTask(avatarView, null), url);
		} else if (balloonType == 2) {
			avatarView.setImageResource(R.color.mrsw_grey600);
		} else {
			return;
		}
		
		int margin = getResources().getDimensionPixelSize(R.dimen.mrsw_common_length_tiny);
		avatarView.setPadding(margin, margin, margin, margin);
		avatarView.setBackgroundResource(R.drawable.mrsw_tweet_avatar_frame);
		
		// The frame covers the anchor and extends by the margin on every side.
		addView(avatarView, MrswUtils.getPositioningLayoutParams(
				anchorRect.left - margin,
				anchorRect.top - margin,
				anchorRect.width() + margin * 2,
				anchorRect.height() + margin * 2));
	}
	
	private void showBalloon(TweetBalloonComponents components) {
		LinearLayout content;
		
		arrowUp.setImageResource(R.drawable.mrsw_tweet_balloon_arrow_up);
		arrowDown.setImageResource(R.drawable.mrsw_tweet_balloon_arrow_down);
		
		if (balloonType == 1) {
			content = (LinearLayout) inflater.inflate(R.layout.mrsw_tweet_balloon_item_tweet, null);
			
			// mutate keeps the colour filter from changing other users of the same drawable
			// resource.
			Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.mrsw_tweet_balloon_body).mutate();
			int color = MrswTweetSupporter.getAccountAttributeColor(components.getScreenName());
			// Integer.MAX_VALUE means no tint is applied; otherwise the body and both arrows are
			// multiplied by the same colour.
			if (color != Integer.MAX_VALUE) {
				background.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
				arrowUp.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
				arrowDown.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
			MrswVersionUtils.setBackground(scrollView, background);
			
			((TextView) content.findViewById(R.id.mrsw_text_screen_name)).setText(String.format("@%s", components.getScreenName()));
			((TextView) content.findViewById(R.id.mrsw_text_tweet)).setText(components.getMessage());
			((TextView) content.findViewById(R.id.mrsw_text_timestamp)).setText(components.getCreatedAt());
		} else if (balloonType == 2) {
			scrollView.setBackgroundResource(R.drawable.mrsw_tweet_balloon_body);
			
			content = (LinearLayout) inflater.inflate(R.layout.mrsw_tweet_balloon_item_menu, null);
			if (components.getClickListener() != null) {
				content.setOnClickListener(components.getClickListener());
			}
		} else {
			return;
		}
		container.addView(content);
		
		Point display = MrswUtils.getDisplaySize(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Caps the width at 584 px or three quarters of the screen width, whichever is smaller; a
		// 720 px screen gives 540.
		int maxWidth = Math.min(584, display.x * 3/4);
		
		balloonView.setLayoutParams(params);
		balloonView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int width = balloonView.getMeasuredWidth();
		int height = balloonView.getMeasuredHeight();
		
		// Fixing the tweet text width to the cap makes it wrap, so the balloon is measured again
		// to get its new height.
		if (width > maxWidth) {
			View tweet = content.findViewById(R.id.mrsw_text_tweet);
			ViewGroup.LayoutParams tweetParams = tweet.getLayoutParams();
			tweetParams.width = maxWidth;
			
			content.findViewById(R.id.mrsw_text_tweet).setLayoutParams(tweetParams);
				
			balloonView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			width = balloonView.getMeasuredWidth();
			height = balloonView.getMeasuredHeight();
		}
		
		// The balloon goes above only when it plus a 5 px gap fits above the anchor's top;
		// otherwise it hangs from the anchor's bottom.
		above = height + 5 < anchorRect.top;
		int x = computeX(width, display.x);
		int y = computeY(height, display.y);
		// Caps the height at the space left below y, for example 220 when y is 1700 on a 1920 px
		// screen; the scroll view holds any overflow.
		height = Math.min(height, display.y - y);
		
		ImageView arrowShow = above ? arrowDown : arrowUp;
		ImageView arrowHide = above ? arrowUp : arrowDown;
		arrowShow.setVisibility(View.VISIBLE);
		arrowHide.setVisibility(View.INVISIBLE);

		// The margin puts the arrow's centre under the anchor's centre. If that would be negative,
		// the balloon shifts left by the shortfall and the arrow sits at the edge.
		int leftMargin = anchorRect.centerX() - x - arrowShow.getMeasuredWidth() / 2;
		if (leftMargin < 0) {
			x += leftMargin;
			leftMargin = 0;
		}
		
		MarginLayoutParams arrowParams = (MarginLayoutParams) arrowShow.getLayoutParams();
		arrowParams.leftMargin = leftMargin;
		
		addView(balloonView, MrswUtils.getPositioningLayoutParams(x, y, width, height));
		
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mrsw_scale_to_front);
		balloonView.startAnimation(animation);
	}
	
	/**
	 * Above the anchor, the balloon's bottom touches the anchor top, with y falling back to 5 if
	 * it is too tall. Below, it starts at the anchor bottom.
	 */
	private int computeY(int height, int maxHeight) {
		if (above) {
			return height > anchorRect.top - 5 ? 5 : anchorRect.top - height;
		} else {
			return anchorRect.bottom;
		}
	}
	
	public void dismiss() {
		// Only the exit animation runs here; the balloon and avatar views stay attached.
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.mrsw_scale_to_far);
		balloonView.startAnimation(animation);
	}
	
	public String getTweetId() {
		return tweetId;
	}
	
	public void show(TweetBalloonComponents components) {
		tweetId = components.getTweetId();
		balloonType = components.getType();
		anchorRect = components.getAnchorRect();
		
		// The avatar is added before the balloon, so the balloon is drawn over it where they
		// overlap.
		loadAvatar(components.getIconUrl());
		showBalloon(components);
	}
}
