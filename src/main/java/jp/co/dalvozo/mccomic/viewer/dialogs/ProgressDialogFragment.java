/*
 * Wraps a ProgressDialog in a fragment for two cases: a horizontal 0–100 download bar with a
 * Cancel button, or a spinner with a message. onCreateDialog must run before setMax and
 * setProgress have any effect. Those calls go to the progressDialog field it creates, and they are
 * dropped while that field is null.
 */
package jp.co.dalvozo.mccomic.viewer.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ProgressDialogFragment extends BaseDialogFragment {

	public static final String TAG = ProgressDialogFragment.class.getSimpleName();
	public  static final int DIALOG_TYPE_DOWNLOADING = 1;	// ダウンロード中.
	public  static final int DIALOG_TYPE_PROCESSING	 = 2;	// 処理中.

	/**
	 * Set in onCreateDialog and kept so callers can update the bar after the dialog is shown.
	 */
	private ProgressDialog progressDialog = null;


	public static ProgressDialogFragment createInstance(Bundle bundle) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setArguments(bundle);

		return fragment;
	}


	// ----------------------------------------------------------------------------------------------------
	//	Public Method
	// ----------------------------------------------------------------------------------------------------
	// ----- Override -----
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		int type = getArguments().getInt("type");

		switch (type) {
			case DIALOG_TYPE_DOWNLOADING:
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setIndeterminate(false);
				// The Cancel button reports which = BUTTON_NEGATIVE together with the fragment's
				// arguments. With no listener set, the tap reaches no one.
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
										 getString(android.R.string.cancel),
										 new DialogInterface.OnClickListener() {
											 @Override
											 public void onClick(DialogInterface dialog, int which) {
												 if (listener != null)
													 listener.onCallbackDialog(getArguments(), which);
											 }	// onClick
									 	 }
				);
				// With max 100, setProgress(45) shows 45 of 100 until a caller changes the maximum
				// through setMax.
				progressDialog.setMax(100);
				progressDialog.setProgress(0);

				progressDialog.setCancelable(false);		// Cancelボタンのクリックとする.
				progressDialog.setCanceledOnTouchOutside(false);
				break;

			case DIALOG_TYPE_PROCESSING:
				// A missing "message" shows an empty string next to the spinner.
				String message = getArguments().getString("message", "");

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(message);

				progressDialog.setCanceledOnTouchOutside(false);
				break;
		}

		return progressDialog;
	}


	/**
	 * The parameter sets the maximum, not the current value. For example, setMax(20) and then
	 * setProgress(5) displays 5 of 20.
	 */
	public void setMax(int progress) {
		if (progressDialog != null)
			progressDialog.setMax(progress);
	}

	public void setProgress(int progress) {
		if (progressDialog != null)
			progressDialog.setProgress(progress);
	}

}
