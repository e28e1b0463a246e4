/*
 * Shows a cancelable spinner with the "message" argument; cancelling it reports the class TAG to
 * the listener.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class CommonDialogProgress extends BaseDialog
{
    public static final String TAG = CommonDialogProgress.class.getSimpleName();

    public static CommonDialogProgress createInstance(Bundle arguments)
    {
        CommonDialogProgress fragment = new CommonDialogProgress();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ProgressDialog dialog = new ProgressDialog(getActivity());

        final String message = getArguments().getString("message", "");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        // Lets the user back out; that cancel reaches onCancel below.
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * The listener is told before the default cancel handling runs.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (listener != null) {
            listener.onCancelDialog(TAG);
        }

        super.onCancel(dialog);
    }
}
