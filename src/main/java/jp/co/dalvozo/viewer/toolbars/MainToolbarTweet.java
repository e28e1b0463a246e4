/*
 * Tweet-account toolbar on top of the shared main toolbar. initialize stores the listener,
 * inflates and wires the layout once, then runs the base setup. Clicks are routed by view id, and
 * each show refreshes the account row from saved login preferences.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.R;

public class MainToolbarTweet extends BaseToolbarMain {
  private static final String TAG = MainToolbarTweet.class.getSimpleName();
  
  public interface EventListener extends BaseToolbar.OnCloseListener {
    void showTimeline();
    void showOauth();
  }
  
  private ImageButton timelineButton = null;
  private EventListener listener = null;
  
  public MainToolbarTweet(Context context) {
    super(context);
    type = 2;
  }
  
  /**
   * Views are inflated and wired only while toolbarView is null, so repeated initialize calls
   * reuse them; only that first pass hands TIME_SHORT to resetDelayed, later passes hand zero.
   */
  private void setupTimelineButton() {
    long delayed = 0;
    if(toolbarView == null) {
      inflateToolbar(R.layout.mrsw_toolbar_tweet);
      optionalButton.setVisibility(View.GONE);
      timelineButton = (ImageButton)mainLayout.findViewById(R.id.mrsw_button_timeline);
      MrswColorUtils.setPrimaryColorFilter(getContext(), timelineButton);
      timelineButton.setOnClickListener(this);
      delayed = libraryManager.TIME_SHORT;
    }
    resetDelayed(delayed);
  }
  
  /**
   * The listener is stored first because the click handlers call it without a null check.
   */
  public void initialize(boolean visible, EventListener listener) {
    this.listener = listener;
    setupTimelineButton();
    super.initialize(visible);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.mrsw_button_optional) {
      toggleOptional();
    } else if(id == R.id.mrsw_button_timeline) {
      listener.showTimeline();
    }
  }
  
  @Override
  public void show() {
    ImageView avatarView = (ImageView)mainLayout.findViewById(R.id.mrsw_image_avatar);
    TextView screenNameView = (TextView)mainLayout.findViewById(R.id.mrsw_text_screen_name);
    LinearLayout layout = (LinearLayout)mainLayout.findViewById(R.id.mrsw_layout_tweet_account);
    
    // Logged in, the row shows "@" plus the saved screen name; logged out, it shows "@---" and a
    // tap calls showOauth.
    if(libraryManager.getPreferences().isLoginTweet()) {
      // ログイン状態
      avatarView.setVisibility(View.GONE);
      screenNameView.setText(String.format("@%s", libraryManager.getPreferences().getTweetScreenName()));
      // Clearing the handler drops one attached by an earlier logged-out show.
      layout.setOnClickListener(null);
    } else {
      // 未ログイン
      avatarView.setVisibility(View.GONE);
      screenNameView.setText(String.format("@%s", "---"));
      layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.showOauth();
        }
      });
    }
    
    super.show();
  }
}
