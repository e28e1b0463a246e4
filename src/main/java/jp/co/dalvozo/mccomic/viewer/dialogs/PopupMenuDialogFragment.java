/*
 * Shows a cancelable list dialog whose items come from a string array resource, and reports the
 * tapped item to the shared listener field. Callers build it through createInstance with a Bundle
 * holding "type" and, optionally, "title". Only type DIALOG_TYPE_MAIN adds items.
 */
package jp.co.dalvozo.mccomic.viewer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.dalvozo.mccomic.viewer.R;

public class PopupMenuDialogFragment extends BaseDialogFragment {

	public static final String TAG = PopupMenuDialogFragment.class.getSimpleName();
	public  static final int DIALOG_TYPE_MAIN = 1;

	public static PopupMenuDialogFragment createInstance(Bundle bundle) {
		PopupMenuDialogFragment fragment = new PopupMenuDialogFragment();
		fragment.setArguments(bundle);

		return fragment;
	}


	// ----------------------------------------------------------------------------------------------------
	//	Public Method
	// ----------------------------------------------------------------------------------------------------
	// ----- Override -----
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Any other type value adds no items and leaves a dialog with only the title. That
		// includes 0, which getInt returns when "type" is missing.
		int type = getArguments().getInt("type");
		switch (type) {
			case DIALOG_TYPE_MAIN:
			{
				String[] values = getResources().getStringArray(R.array.menu_popup_main);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The event id goes into the fragment's own arguments Bundle, so the
						// listener receives it alongside the original "type" and "title" entries.
						Bundle args = getArguments();

						// Map the selected menu item to its event id.
						switch (which) {
							case 0:
								args.putInt("eventId", 8193);
								break;

							case 1:
								args.putInt("eventId", 8449);
								break;

							case 2:
								args.putInt("eventId", 8705);
								break;
						}

						// BUTTON_POSITIVE is passed for every item tap, so the chosen entry is
						// told apart only by "eventId". setItems also dismisses the dialog after
						// the tap.
						listener.onCallbackDialog(args, DialogInterface.BUTTON_POSITIVE);
					}	// onClick
				};
				builder.setItems(values, clickListener);
			}
			break;
		}

		// A missing "title" falls back to an empty string.
		builder.setTitle(getArguments().getString("title", ""));
		builder.setCancelable(true);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

}
