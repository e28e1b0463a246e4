/*
 * Builds an AlertDialog entirely from its argument bundle. The title and message appear only when
 * non-empty, each button only when its string resource id is non-zero, and an outside touch
 * cancels only when "canceledOnTouchOutside" is true. A button click hands the same argument
 * bundle plus the button constant to the listener, while a cancel reports the class TAG instead.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import jp.co.dalvozo.library.R;

public class CommonDialogMessage extends BaseDialog
{
    public static final String TAG = CommonDialogMessage.class.getSimpleName();

    public static CommonDialogMessage createInstance(Bundle arguments)
    {
        CommonDialogMessage fragment = new CommonDialogMessage();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The target fragment becomes the listener in BaseDialog.onAttach instead of the Activity.
     */
    public static CommonDialogMessage createInstance(Bundle arguments, Fragment targetFragment)
    {
        CommonDialogMessage fragment = new CommonDialogMessage();
        fragment.setArguments(arguments);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.Mrsw_DialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString("title", "");
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        String message = getArguments().getString("message", "");
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // A missing key reads as 0, which means no positive button.
        int positiveResourceId = getArguments().getInt("positiveResourceId", 0);
        if (positiveResourceId != 0) {
            builder.setPositiveButton(positiveResourceId, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Passes the original arguments back, so the receiver reads "action" to know
                    // which prompt was answered and which (BUTTON_POSITIVE or BUTTON_NEGATIVE) to
                    // know the choice.
                    listener.onCallbackDialog(getArguments(), which);
                }
            });
        }

        int negativeResourceId = getArguments().getInt("negativeResourceId", 0);
        if (negativeResourceId != 0) {
            builder.setNegativeButton(negativeResourceId, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    listener.onCallbackDialog(getArguments(), which);
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean("canceledOnTouchOutside", false));

        return dialog;
    }

    /**
     * Runs on a back press or an outside touch, not after a button click. It reports the class
     * TAG, not the tag the dialog was shown with.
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
