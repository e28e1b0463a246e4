/*
 * Shows the about screen (FragmentAbout) under a toolbar and logs the menu's use. onStart posts a
 * start entry, and onStop posts an end entry saying whether the dialog was left without being
 * cancelled.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class DialogAbout extends BaseDialog
{
    public static final String TAG = DialogAbout.class.getSimpleName();
    /**
     * Starts true and is set false only by onCancel, so leaving by dismiss counts as completed.
     */
    private boolean completed = true;

    public static DialogAbout createInstance(Bundle arguments)
    {
        DialogAbout fragment = new DialogAbout();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Window features must be requested before content is set, and the fragment sets the
        // content after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        adjustWidth(getDialog());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        adjustWidth(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A missing "title" falls back to the untitled string, and the check below does the same
        // for an empty one.
        String title = getArguments().getString("title", getString(R.string.mrsw_help_about_untitled));

        this.contentView = View.inflate(getActivity().getBaseContext(), R.layout.mrsw_common_container_with_actionbar, container);
        this.toolbar = (Toolbar)contentView.findViewById(R.id.mrsw_widget_toolbar);
        if (title.isEmpty()) {
            toolbar.setTitle(R.string.mrsw_help_about_untitled);
        } else {
            toolbar.setTitle(title);
        }

        // Only on first creation. After recreation the child fragment manager restores
        // FragmentAbout itself, so it is not added a second time.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.mrsw_layout_container, FragmentAbout.createInstance(), FragmentAbout.TAG).commit();
        }

        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

        completed = false;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        MrswLogSupporter.postLogMenuStart(getContext(), "info");
    }

    /**
     * Runs each time the dialog stops being visible, so each onStart/onStop pair logs one start
     * and one end.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        MrswLogSupporter.postLogMenuEnd(getContext(), null, completed);
    }
}
