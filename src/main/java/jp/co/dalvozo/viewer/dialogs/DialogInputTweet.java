/*
 * Lets the user write a short text post tied to a page and a point on it, then send it.
 * onCreateDialog sets libraryManager and maxLength, and onCreateView and the text watcher rely on
 * both, so that order is required. The watcher turns the toolbar post item on only for non-empty
 * text within maxLength. Tapping the item calls postTweet, which sends page id, position, text and
 * a stored id through MrswTweetSupporter. On a good reply it hands the original arguments back to
 * the listener with RESULT_OK and closes; otherwise it shows an error message dialog. Back and the
 * close icon both go through dismissWithConfirm.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.dalvozo.common.listeners.MrswTaskStringResponseListener;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswKeyboardUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;
import jp.co.dalvozo.viewer.functions.tweet.data.PostTweetActionResponseComponents;

public class DialogInputTweet extends BaseDialogInput {

	public static final String TAG = DialogInputTweet.class.getSimpleName();

	/*
	 * Values
	 */
	private MrswLibraryManager libraryManager;

	/*
	 * Views
	 */
	private MenuItem postMenuItem;

	/**
	 * Stays 0 until onCreateDialog reads the resource; the watcher compares the text length
	 * against it.
	 */
	private int maxLength = 0;

	/**
	 * The arguments should carry pageId, positionX and positionY for postTweet; the same bundle is
	 * later handed back to the listener on success.
	 */
	public static DialogInputTweet createInstance(Bundle args) {
		DialogInputTweet dialog = new DialogInputTweet();
		dialog.setArguments(args);
		return dialog;
	}

	private void postTweet() {
		// Progress is shown before the asynchronous call, and onFinish hides it first on every
		// branch.
		showProgress();

		// Missing keys fall back to "" and 0f rather than failing.
		String pageId = getArguments().getString("pageId", "");
		// The floats are boxed and printed with Float.toString, so positionX 12.5 and positionY 40
		// give "12.5x40.0".
		String position =
				String.format("%sx%s",
						getArguments().getFloat("positionX", 0f),
						getArguments().getFloat("positionY", 0f));

		// The text is read at tap time, so it is exactly what the watcher last approved.
		MrswTweetSupporter.postTweetResponse(pageId, position, editText.getText().toString(), libraryManager.getPreferences().getTweetMortweetId(), new MrswTaskStringResponseListener() {

			@Override
			public void onFinish(String result) {
				dismissProgress();
				// A null or empty reply counts as failure and shows the same message as a rejected
				// post, with action 2 in the bundle.
				if (TextUtils.isEmpty(result)) {
					Bundle bundle = new Bundle();
					bundle.putInt("action", 2);
					bundle.putString("message", getString(R.string.mrsw_tweet_message_error_post_failed));
					showOkMessageDialog(bundle);
				} else {
					PostTweetActionResponseComponents resp = new PostTweetActionResponseComponents();
					resp.setData(result);

					// The reply string is parsed by setData; on success the caller gets the
					// original arguments so it knows which page and position were posted.
					if (resp.isSuccess()) {
						if (DialogInputTweet.this.listener != null) {
							listener.onCallbackDialog(getArguments(), Activity.RESULT_OK);
						}

						// Allowing state loss lets the dialog close even if the reply arrives
						// after the host has saved its state.
						dismissAllowingStateLoss();
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("action", 2);
						bundle.putString("message", getString(R.string.mrsw_tweet_message_error_post_failed));
						showOkMessageDialog(bundle);
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Line layout and size are redone in onConfigurationChanged as well, so rotation keeps the
		// same shape.
		setMultiLines(editText);

		adjustDefaultSize(getDialog());

		MrswKeyboardUtils.show(getActivity(), editText);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setMultiLines(editText);

		adjustDefaultSize(getDialog());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		libraryManager = MrswLibraryManager.getInstance();

		maxLength = getResources().getInteger(R.integer.mrsw_tweet_max_length);

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// With outside touches off, closing goes only through the back key or the close icon, both
		// of which ask for confirmation.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface diallog, int keyCode, KeyEvent event) {
				// Only the key-up of back is consumed; returning true stops the default cancel,
				// while the key-down and other keys fall through as false.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						dismissWithConfirm();

						return true;
					}
				}

				return false;
			}
		});

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView =  inflater.inflate(R.layout.mrsw_dialog_input_tweet, container);
		toolbar = (Toolbar) contentView.findViewById(R.id.mrsw_widget_toolbar);
		toolbar.setTitle(R.string.mrsw_tweet_dialog_title_new);

		String screenName = libraryManager.getPreferences().getTweetScreenName();
		toolbar.setSubtitle(String.format("@%s", screenName));
		toolbar.inflateMenu(R.menu.mrsw_dialog_input_tweet);

		postMenuItem = toolbar.getMenu().findItem(R.id.mrsw_action_post);
		// The item starts disabled, so an empty dialog cannot post before the watcher has run.
		postMenuItem.setEnabled(false);

		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Every menu item click posts; the clicked item is not checked.
				postTweet();
				return true;
			}
		});
		toolbar.setNavigationIcon(R.drawable.mrsw_menu_close);
		toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_close, R.color.mrsw_colorPrimary));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissWithConfirm();
			}
		});

		final TextInputLayout inputLayout = (TextInputLayout) contentView.findViewById(R.id.mrsw_textinputlayout);
		editText = (AppCompatEditText) inputLayout.findViewById(R.id.mrsw_edittext_input);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* nop */ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { /* nop */ }

			@Override
			public void afterTextChanged(Editable s) {
				// With maxLength 140, 140 characters enable posting with no error, 141 disable it
				// and show the over-limit error, and clearing the text disables it and clears the
				// error.
				if (TextUtils.isEmpty(s)) {
					postMenuItem.setEnabled(false);

					inputLayout.setError(null);
				} else {
					if (maxLength < s.length()) {
						postMenuItem.setEnabled(false);

						inputLayout.setError(getString(R.string.mrsw_tweet_alert_exceeded_characters_count));
					} else {
						postMenuItem.setEnabled(true);

						inputLayout.setError(null);
					}
				}
			}
		});

		return contentView;
	}

}
