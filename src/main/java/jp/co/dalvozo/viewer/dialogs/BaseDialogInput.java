package jp.co.dalvozo.viewer.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

/**
 * As its own Listener, it receives the answer to its discard prompt (action 21); every other
 * answer is ignored.
 */
public class BaseDialogInput extends BaseDialog implements BaseDialog.Listener
{
    private static final String TAG2 = BaseDialogInput.class.getSimpleName();

    protected String initialText = "";
    protected AppCompatEditText editText;

    @Override
    public void onCreateDialog(View contentView)
    {
    }

    @Override
    public void onDestroyDialog(View contentView)
    {
    }

    @Override
    public void onCallbackDialog(Bundle arguments, int which)
    {
        // Only a positive answer to the discard prompt closes the editor; otherwise editing
        // continues.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            switch (arguments.getInt("action", 0)) {
            case 21:
                cancelAndDismiss();
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onCancelDialog(String tag)
    {
    }

    // Closes at once when the text is unchanged, otherwise asks before discarding it
    protected void dismissWithConfirm()
    {
        if (editText.getText().toString().equals(initialText)) {
            cancelAndDismiss();
        } else {
            showMessageDialogById(21);
        }
    }

    protected void cancelAndDismiss()
    {
        // Cancellation is reported under the tag the dialog was shown with (the subclass's TAG)
        // before the dialog is dismissed.
        if (listener != null) {
            listener.onCancelDialog(getTag());
        }

        dismissAllowingStateLoss();
    }
}
