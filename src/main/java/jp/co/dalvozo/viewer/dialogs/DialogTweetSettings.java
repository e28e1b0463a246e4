/*
 * Hosts FragmentTweetSettings as a child under a toolbar and passes results from it up to this
 * dialog's own listener. As a listener for child dialogs, it tells the child fragment to log out
 * when a child dialog returns RESULT_OK. sendActionResult reports type 200 with action 213 and
 * leaves the dialog open, while closeWithResult reports type 200 with action 200 and closes.
 * onStart and onStop post a paired start and end log for the menu, and a cancel turns off the end
 * flag.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class DialogTweetSettings extends BaseDialog implements BaseDialog.Listener {

	public static final String TAG = DialogTweetSettings.class.getSimpleName();

	/*
	 * Flags
	 */
	private boolean logOnStop = true;

	public static DialogTweetSettings createInstance() {
		DialogTweetSettings dialog = new DialogTweetSettings();
		return dialog;
	}

	/**
	 * Adds type and action to the caller's bundle and leaves the dialog open.
	 */
	protected void sendActionResult(Bundle args) {
		if (listener != null) {
			args.putInt("type", 200);
			args.putInt("action", 213);

			listener.onCallbackDialog(args, Activity.RESULT_OK);
		}
	}

	/**
	 * Builds a new bundle, reports it with RESULT_OK, then dismisses.
	 */
	protected void closeWithResult() {
		if (listener != null) {
			Bundle args = new Bundle();

			args.putInt("type", 200);
			args.putInt("action", 200);

			listener.onCallbackDialog(args, Activity.RESULT_OK);

			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adjustWidth(getDialog());
	}

	@Override
	public void onCallbackDialog(Bundle args, int actionId) {
		// Other action ids are ignored; the child is looked up by the tag it was added with in
		// onCreateView.
		if (actionId == Activity.RESULT_OK) {
			FragmentTweetSettings fragment = (FragmentTweetSettings) getChildFragmentManager().findFragmentByTag(FragmentTweetSettings.TAG);
			fragment.logout();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// A cancel, by back or an outside touch, makes the end log in onStop pass false.
		logOnStop = false;
	}

	@Override
	public void onCancelDialog(String tag) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		adjustWidth(getDialog());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public void onCreateDialog(View contentView) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView =  View.inflate(getActivity().getBaseContext(), R.layout.mrsw_common_container_with_actionbar, container);
		toolbar = (Toolbar) contentView.findViewById(R.id.mrsw_widget_toolbar);
		toolbar.setTitle(R.string.mrsw_drawer_item_tweet_settings);
		toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_close, R.color.mrsw_colorPrimary));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		// The child is added only on first creation; after recreation the child manager restores
		// the existing fragment and its state.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.mrsw_layout_container, FragmentTweetSettings.createInstance(getArguments()), FragmentTweetSettings.TAG)
					.commit();
		}

		return contentView;
	}

	@Override
	public void onDestroyDialog(View contentView) {
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with the end log in onStop, once per visible period of the dialog.
		MrswLogSupporter.postLogMenuStart(getContext(), "config");
	}

	@Override
	public void onStop() {
		super.onStop();

		MrswLogSupporter.postLogMenuEnd(getContext(), null, logOnStop);
	}

}
