/*
 * Hosts FragmentTweetTimeline as a child under a toolbar, in a dialog sized with the long maximum
 * height. The child fragment receives this dialog's arguments, and it is added only when there is
 * no saved state. sendTimelineResult tags a result with type 300, reports RESULT_OK to the
 * listener, and closes the dialog.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.dalvozo.library.R;

public class DialogTweetTimeline extends BaseDialog {

	public static final String TAG = DialogTweetTimeline.class.getSimpleName();

	public static DialogTweetTimeline createInstance(Bundle args) {
		DialogTweetTimeline dialog = new DialogTweetTimeline();
		dialog.setArguments(args);

		return dialog;
	}

	/**
	 * Adds the type to the caller's bundle, then reports and closes only if a listener is set.
	 */
	protected void sendTimelineResult(Bundle args) {
		if (listener != null) {
			args.putInt("type", 300);
			listener.onCallbackDialog(args, Activity.RESULT_OK);

			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Read again in onConfigurationChanged, because the dimension and the screen can differ
		// after rotation.
		int maxHeight = getResources().getDimensionPixelSize(R.dimen.mrsw_dialog_max_height_long);
		adjustSize(getDialog(), maxHeight);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int maxHeight = getResources().getDimensionPixelSize(R.dimen.mrsw_dialog_max_height_long);
		adjustSize(getDialog(), maxHeight);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView =  View.inflate(getActivity().getBaseContext(), R.layout.mrsw_common_container_with_actionbar, container);
		toolbar = (Toolbar) contentView.findViewById(R.id.mrsw_widget_toolbar);
		toolbar.setTitle(R.string.mrsw_tweet_timeline_title_area);
		toolbar.setNavigationIcon(R.drawable.mrsw_menu_close);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});

		// On recreation the child manager restores the existing timeline fragment, so it is not
		// replaced.
		if (savedInstanceState == null) {
			getChildFragmentManager().beginTransaction()
				.replace(R.id.mrsw_layout_container, FragmentTweetTimeline.createInstance(getArguments()), FragmentTweetTimeline.TAG)
				.commit();
		}

		return contentView;
	}

}
