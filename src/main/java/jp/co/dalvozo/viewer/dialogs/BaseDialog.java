/*
 * Shared base for the app's dialog fragments. When attached it picks a Listener (the target
 * fragment if one is set, else the host Activity) and tells it when the view is created and
 * destroyed. It builds argument bundles for message and selector dialogs from numeric action and
 * type codes, and it sizes dialog windows from the display size and screen class. The bundle keys
 * it writes ("title", "message", "positiveResourceId", "negativeResourceId",
 * "canceledOnTouchOutside", "action", "type") are the ones CommonDialogMessage and
 * CommonDialogSelector read back.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;

public abstract class BaseDialog extends DialogFragment
{
    private static final String TAG = BaseDialog.class.getSimpleName();

    /**
     * Set in onAttach. It stays null when there is no target fragment and the context is not an
     * Activity, so callers check it before use.
     */
    protected Listener listener;
    protected View contentView;
    protected Toolbar toolbar;

    /**
     * Posted through runOnUiThread by showProgress, so the transaction that shows the spinner runs
     * on the UI thread. Each run replaces progressDialog with a new instance, so only the latest
     * spinner can be dismissed later.
     */
    private final Runnable showProgressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Bundle arguments = new Bundle();
            arguments.putString("message", getString(R.string.mrsw_message_progress_processing));

            progressDialog = CommonDialogProgress.createInstance(arguments);
            progressDialog.show(getFragmentManager(), CommonDialogProgress.TAG);
        }
    };
    private CommonDialogProgress progressDialog;
    protected final View.OnClickListener dismissClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };

    /**
     * Types 601, 611 and 612 each get their own title. Any other type goes out without "title",
     * and CommonDialogSelector then shows an empty title and no child screen, because it picks the
     * child by the same type code.
     */
    protected void showSelectorDialog(int type)
    {
        Bundle args = new Bundle();

        args.putInt("type", type);

        switch (type) {
            case 601:
                args.putString("title", getString(R.string.mrsw_speech_dialog_title_voice));
                break;
            case 611:
                args.putString("title", getString(R.string.mrsw_composition_settings_item_direction));
                break;
            case 612:
                args.putString("title", getString(R.string.mrsw_composition_settings_item_color_type));
                break;
        }

        MrswDialogSupporter.showSelectorDialog(this.getFragmentManager(), args, this);
    }

    /**
     * Fills args for the action code and shows it as a message dialog, passing this fragment
     * along. "action" is stored so the answer can be told apart; for example, BaseDialogInput
     * cancels and dismisses itself on a positive answer to action 21. Unknown actions add only
     * "action", so the caller's args must already hold the text and the buttons.
     */
    protected void showMessageDialog(int action, Bundle args)
    {
        args.putInt("action", action);
        int positiveResourceId = R.string.mrsw_button_ok;

        switch (action) {
        case 21:
            args.putString("message", getString(R.string.mrsw_message_confirm_discard));
            args.putInt("positiveResourceId", R.string.mrsw_action_discard);
            args.putInt("negativeResourceId", R.string.mrsw_action_keep);
            args.putBoolean("canceledOnTouchOutside", true);
            break;

        case 44:
            args.putString("title", getString(R.string.mrsw_tweet_settings_item_authentication));
            args.putString("message", getContext().getString(R.string.mrsw_tweet_settings_message_confirm_logout));
            args.putInt("positiveResourceId", positiveResourceId);
            args.putInt("negativeResourceId", R.string.mrsw_button_cancel);
            args.putBoolean("canceledOnTouchOutside", true);
            break;

        case 22:
            // Format string filled with the current speech language; the download (22) and remove
            // (23) prompts share it.
            args.putString("title", getString(R.string.mrsw_speech_hoya_title_format_dictionary, MrswSpeechSupporter.getCurrentLanguage(getContext())));
            args.putString("message", getString(R.string.mrsw_speech_hoya_message_dictionary_download_short));
            args.putInt("positiveResourceId", positiveResourceId);
            args.putInt("negativeResourceId", R.string.mrsw_button_cancel);
            args.putBoolean("canceledOnTouchOutside", true);
            break;

        case 23:
            args.putString("title", getString(R.string.mrsw_speech_hoya_title_format_dictionary, MrswSpeechSupporter.getCurrentLanguage(getContext())));
            args.putString("message", getString(R.string.mrsw_speech_hoya_message_dictionary_remove));
            args.putInt("positiveResourceId", positiveResourceId);
            args.putInt("negativeResourceId", R.string.mrsw_button_cancel);
            args.putBoolean("canceledOnTouchOutside", true);
            break;

        case 222:
            args.putString("message", getString(R.string.mrsw_speech_hoya_message_warning_stop));
            args.putInt("positiveResourceId", positiveResourceId);
            args.putInt("negativeResourceId", R.string.mrsw_button_cancel);
            args.putBoolean("canceledOnTouchOutside", true);
            break;

        case 501:
            args.putString("title", getString(R.string.mrsw_composition_settings_title_reset_advanced_settings));
            args.putString("message", getString(R.string.mrsw_composition_settings_message_reset_advanced_settings));
            args.putInt("positiveResourceId", positiveResourceId);
            args.putInt("negativeResourceId", R.string.mrsw_button_cancel);
            args.putBoolean("canceledOnTouchOutside", true);
            break;

        default:
            break;
        }

        MrswDialogSupporter.showMessageDialog(getFragmentManager(), args, this);
    }

    protected void showMessageDialogById(int action)
    {
        showMessageDialog(action, new Bundle());
    }

    /**
     * The caller supplies the title and message. Only an OK button is set, and no "action" is
     * added unless the caller put one in args.
     */
    protected void showOkMessageDialog(Bundle args)
    {
        args.putInt("positiveResourceId", R.string.mrsw_button_ok);
        args.putBoolean("canceledOnTouchOutside", true);

        MrswDialogSupporter.showMessageDialog(getFragmentManager(), args, this);
    }

    /**
     * Acts only on screens that are not large, where the width is capped. With a 600 px max and a
     * 1080 px display the dialog is 600 px wide; on a 480 px display MATCH_PARENT fills it. Large
     * screens keep their current window width.
     */
    protected void adjustWidth(Dialog dialog)
    {
        if (!MrswUtils.isLargeScreenSize(getContext())) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            int maxWidth = getResources().getDimensionPixelSize(R.dimen.mrsw_dialog_max_width);
            int defaultWidth = MrswUtils.getDefaultDisplaySize(getActivity()).x;

            if (maxWidth < defaultWidth) {
                attrs.width = maxWidth;
            } else {
                attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            }

            window.setAttributes(attrs);
        }
    }

    /**
     * Height 0 makes adjustSize use WRAP_CONTENT.
     */
    protected void adjustDefaultSize(Dialog dialog)
    {
        adjustSize(dialog, 0);
    }

    /**
     * A positive height is used as is when it is below 80% of the display height, and is clipped
     * to that 80% otherwise; 0 or less means WRAP_CONTENT. On a 1000 px tall display, 500 stays
     * 500 and 900 becomes 800.
     */
    protected void adjustSize(Dialog dialog, int height)
    {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        Point size = MrswUtils.getDefaultDisplaySize(getActivity());

        // Width depends on screen class and orientation (portrait when x < y)
        if (MrswUtils.isLargeScreenSize(getContext())) {
            // Large portrait 1200x1920 gives 0.8 x 1200 = 960 px; large landscape 1920x1200 gives
            // 0.6 x 1920 = 1152 px.
            if (size.x < size.y) {
                attrs.width = (int)(0.8f * size.x);
            } else {
                attrs.width = (int)(0.6f * size.x);
            }
        } else if (size.x < size.y) {
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            attrs.width = (int)(0.8f * size.x);
        }

        if (height > 0) {
            if (height > 0 && height < 0.8f * size.y) {
                attrs.height = height;
            } else {
                attrs.height = (int)(0.8f * size.y);
            }
        } else {
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        window.setAttributes(attrs);
    }

    protected void setMultiLines(EditText editText)
    {
        if (MrswUtils.isLargeScreenSize(getContext())) {
            editText.setLines(getResources().getInteger(R.integer.mrsw_multiline_max_large));
        } else {
            editText.setLines(getResources().getInteger(R.integer.mrsw_multiline_max));
        }
    }

    /**
     * May be called off the UI thread, but getActivity() must be non-null here.
     */
    protected void showProgress()
    {
        getActivity().runOnUiThread(showProgressRunnable);
    }

    /**
     * Dismisses the most recently shown spinner. Allowing state loss lets this run after the host
     * has saved its state.
     */
    protected void dismissProgress()
    {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The target fragment wins over the Activity. Whichever is chosen must implement Listener, or
     * the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Fragment fragment = getTargetFragment();

        if (fragment != null) {
            this.listener = (Listener)fragment;
        } else if (context instanceof Activity) {
            this.listener = (Listener)context;
        }
    }

    /**
     * Notifies the listener before the default view is built. CommonDialogSelector, DialogAbout
     * and DialogInputEditorNote inflate their own view without calling super, so this hook does
     * not run for them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (listener != null) {
            listener.onCreateDialog(contentView);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The listener is told before the view is torn down, so it still gets the live contentView.
     */
    @Override
    public void onDestroyView()
    {
        if (listener != null) {
            listener.onDestroyDialog(contentView);
        }

        super.onDestroyView();
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; the cancel callback
     * receives a tag naming the cancelled dialog.
     */
    public interface Listener
    {
        void onCreateDialog(View contentView);
        void onDestroyDialog(View contentView);
        void onCallbackDialog(Bundle arguments, int which);
        void onCancelDialog(String tag);
    }
}
