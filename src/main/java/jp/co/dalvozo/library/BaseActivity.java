/*
 * Gives subclasses a message-driven lifecycle. A PrivateHandler holds the activity through a weak
 * reference and turns each recognised msg.what code into a call to one of the empty on… hooks. It
 * drops the message once the activity is finishing or has been marked closed. markClosed is the
 * shared shutdown point: it sets the flag the handler checks and cancels the current toast, and
 * finishWithResult calls it before picking the result code. When a content view is added, a tiled
 * watermark image from the static libraryManager is laid over it if watermarking is enabled.
 */
package jp.co.dalvozo.library;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import jp.co.dalvozo.common.components.internal.MrswResourceComponents;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.viewer.dialogs.CommonDialogSelector;
import jp.co.dalvozo.viewer.dialogs.DialogAbout;
import jp.co.dalvozo.viewer.dialogs.DialogInputEditorNote;
import jp.co.dalvozo.viewer.dialogs.DialogInputTweet;
import jp.co.dalvozo.viewer.dialogs.DialogTweetSettings;
import jp.co.dalvozo.viewer.dialogs.DialogTweetTimeline;
import jp.co.dalvozo.viewer.dialogs.DialogViewerSettings;
import jp.co.dalvozo.viewer.dialogs.MrswDialogSupporter;

/**
 * Base for the library's activities. It routes handler messages to overridable hooks, keeps at
 * most one toast on screen, opens dialogs by type code and loads the slide and fade animations in
 * onCreate.
 */
abstract class BaseActivity extends AppCompatActivity {

	@SuppressWarnings("unused")
	private static final String logTag = BaseActivity.class.getSimpleName();

	/**
	 * Static, so every activity of this class shares one manager. addWatermark calls it with no
	 * null check, so it has to be assigned before onContentViewAdded or addWatermark runs.
	 */
	protected static MrswLibraryManager libraryManager = null;

	// ハンドラクラス
	protected class PrivateHandler extends Handler {

		/**
		 * A weak reference keeps queued messages from holding a finished activity reachable; get()
		 * returns null once the activity has been collected.
		 */
		private WeakReference<BaseActivity> activityRef;

		PrivateHandler(BaseActivity activity) {

			activityRef = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			BaseActivity activity = activityRef.get();
			// A late message after collection, finish or markClosed is dropped, so no hook runs on
			// a screen that is going away.
			if (activity == null || activity.isFinishing() || activity.closed) {
				return;
			}

			// Each listed code maps to exactly one hook; any other code falls to default and is
			// ignored.
			switch (msg.what) {
			case 65537:
				activity.onViewerReady();
				break;
			case 65538:
				activity.onViewerPaused();
				break;
			case 65539:
				activity.onDownloadStarted();
				break;
			case 65540:
				activity.onDownloadFinished();
				break;
			case 65541:
				activity.onDownloadFailed();
				break;
			case 65552:
				activity.onSearchFinished();
				break;
			case 65568:
				activity.onTweetPosted();
				break;
			case 65584:
				activity.onEditorClosed();
				break;
			case 65689:
				activity.onWatermarkChanged();
				break;
			case 66817:
				// The payload is cast to String, so a message of this code carrying another object
				// type throws ClassCastException.
				activity.onTextMessage((String) msg.obj);
				break;
			case 66818:
				// The payload must be an Integer. 1 gives true, and any other value, such as 0 or
				// 2, gives false.
				activity.onStableChanged(((Integer) msg.obj) == 1 ? true : false);
				break;
			case 66819:
				activity.onTimelineRefreshed();
				break;
			default:
				break;
			} // switch
		}
	}

	protected Handler	messageHandler;
	/**
	 * Set only by markClosed and read by the handler; nothing in this class sets it back to false.
	 */
	private boolean		closed					= false;

	/**
	 * Holds the last toast shown so the next call can cancel it, which keeps at most one on
	 * screen.
	 */
	private Toast		toast					= null;

	protected Animation	slideInAnimation		= null;
	protected Animation	slideOutAnimation		= null;
	protected Animation	fadeInAnimation			= null;
	protected Animation	fadeOutAnimation		= null;

	// Toast関連
	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	protected void showToast(int resId, int gravity) {

		// Cancelling first makes rapid calls replace the visible message instead of queueing them
		// one after another.
		cancelToast();

		toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);

		// Only a positive gravity is applied, with zero offsets. The -1 passed by the one-argument
		// overload, or 0, keeps the system's default position.
		if (gravity > 0) {
			toast.setGravity(gravity, 0, 0);
		}

		toast.show();
	}

	protected void showToast(int resId) {

		showToast(resId, -1);
	}

	protected void showToastMessage(String message, int gravity) {

		cancelToast();

		toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);

		if (gravity > 0) {
			toast.setGravity(gravity, 0, 0);
		}

		toast.show();
	}

	protected void showToastMessage(String message) {

		showToastMessage(message, -1);
	}

	// ダイアログ関連
	protected void openDialog(int type, Bundle bundle) {

		// Callers may pass null; a fresh bundle is made so the "type" key can always be written.
		if (bundle == null) {
			bundle = new Bundle();
		}

		bundle.putInt("type", type);

		// Codes 200 and 400 build their dialogs without the bundle, so extras passed for them are
		// not delivered, and unknown codes open nothing.
		switch (type) {
		case 601:
			CommonDialogSelector.createInstance(bundle)
					.show(getSupportFragmentManager(), CommonDialogSelector.TAG);
			break;
		case 502:
			bundle.putInt("action", 255);
			DialogInputTweet.createInstance(bundle).show(getSupportFragmentManager(),
					DialogInputTweet.TAG);
			break;
		case 501:
			bundle.putInt("action", 100);
			DialogInputEditorNote.createInstance(bundle)
					.show(getSupportFragmentManager(), DialogInputEditorNote.TAG);
			break;
		case 300:
			DialogTweetTimeline.createInstance(bundle).show(getSupportFragmentManager(),
					DialogTweetTimeline.TAG);
			break;
		case 200:
			DialogTweetSettings.createInstance()
					.show(getSupportFragmentManager(), DialogTweetSettings.TAG);
			break;
		case 10:
			DialogAbout.createInstance(bundle).show(getSupportFragmentManager(), DialogAbout.TAG);
			break;
		case 400:
			DialogViewerSettings.createInstance().show(getSupportFragmentManager(),
					DialogViewerSettings.TAG);
			break;
		default:
			break;
		}
	}

	protected void openDialog(int type) {

		openDialog(type, null);
	}

	protected void showConfirmDialog(int action, Bundle bundle) {

		// Unlike openDialog this writes into the bundle directly, so the caller must pass a
		// non-null bundle; the type is fixed at 100 for every confirm dialog.
		bundle.putInt("type", 100);
		bundle.putInt("action", action);

		// The action picks which button labels go into the bundle. Action 3 puts only a positive
		// id, and any unlisted action puts no button keys or canceledOnTouchOutside at all.
		switch (action) {
		case 3:
			bundle.putInt("positiveResourceId", R.string.mrsw_button_yes);
			bundle.putBoolean("canceledOnTouchOutside", true);
			break;
		case 24:
			bundle.putInt("positiveResourceId", R.string.mrsw_button_yes);
			bundle.putInt("negativeResourceId", R.string.mrsw_button_no);
			bundle.putBoolean("canceledOnTouchOutside", true);
			break;
		case 6:
			bundle.putInt("positiveResourceId",
					R.string.mrsw_tweet_settings_button_twitter_login);
			bundle.putInt("negativeResourceId", R.string.mrsw_button_cancel);
			bundle.putBoolean("canceledOnTouchOutside", true);
			break;
		case 4:
		case 5:
			bundle.putInt("positiveResourceId", R.string.mrsw_button_ok);
			bundle.putInt("negativeResourceId", R.string.mrsw_button_cancel);
			bundle.putBoolean("canceledOnTouchOutside", true);
			break;
		default:
			break;
		}

		MrswDialogSupporter.showMessageDialog(getSupportFragmentManager(), bundle);
	}

	/**
	 * These hooks are empty by default and are called only from PrivateHandler.handleMessage; a
	 * subclass overrides just the ones it needs.
	 */
	protected void onTextMessage(String message) {
	}

	protected void onStableChanged(boolean isStable) {
	}

	protected void onEditorClosed() {
	}

	protected void onWatermarkChanged() {
	}

	protected void onTimelineRefreshed() {
	}

	protected void onTweetPosted() {
	}

	protected void onDownloadStarted() {
	}

	protected void onDownloadFinished() {
	}

	protected void onDownloadFailed() {
	}

	protected void onSearchFinished() {
	}

	protected void onViewerReady() {
	}

	protected void onViewerPaused() {
	}

	protected void onContentViewAdded(View contentView) {
		// Only a ViewGroup can host the overlay, so a plain View as content gets no watermark.
		if (contentView instanceof ViewGroup) {
			addWatermark((ViewGroup) contentView);
		}
	}

	protected void markClosed() {

		closed = true;

		cancelToast();
	}

	/**
	 * Non-null extras give RESULT_OK with an Intent carrying them, and null gives RESULT_CANCELED.
	 * This records the result and marks the activity closed; ending the activity is left to the
	 * caller.
	 */
	protected void finishWithResult(Bundle extras) {

		markClosed();

		if (extras != null) {
			setResult(RESULT_OK, new Intent().putExtras(extras));
		} else {
			setResult(RESULT_CANCELED);
		}
	}

	protected int getStatusBarHeight() {

		return MrswUtils.getStatusBarHeight(getApplicationContext());
	}

	protected void addWatermark(ViewGroup parent) {
		if (!libraryManager.isEnabledWatermarking()) {
			return;
		}

		MrswResourceComponents resource = libraryManager.getWatermarkingResource();

		ImageView imageView = new ImageView(getApplicationContext());
		imageView.setBackgroundColor(Color.TRANSPARENT);

		BitmapDrawable drawable = null;
		// Type 1 decodes a resource by getId and type 2 decodes a file by getPath; any other type
		// leaves drawable null and nothing is added.
		switch (resource.getType()) {
		case 1:
			drawable = new BitmapDrawable(getResources(),
					BitmapFactory.decodeResource(getResources(), resource.getId()));
			break;
		case 2:
			drawable = new BitmapDrawable(getResources(),
					BitmapFactory.decodeFile(resource.getPath()));
			break;
		default:
			break;
		}

		if (drawable != null) {
			// REPEAT on both axes tiles the image across the whole view instead of stretching one
			// copy.
			drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			imageView.setDrawingCacheEnabled(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageDrawable(drawable);

			// Added last, so the overlay draws above the existing children and covers the parent
			// at MATCH_PARENT size.
			parent.addView(imageView,
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// アニメーションの設定
		slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.mrsw_slide_in_from_bottom);
		// The animations are loaded once per creation, so these fields stay null until onCreate
		// has run; subclasses should use them only after calling super.onCreate.
		slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.mrsw_slide_out_to_bottom);
		fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				android.R.anim.fade_out);
	}
}
