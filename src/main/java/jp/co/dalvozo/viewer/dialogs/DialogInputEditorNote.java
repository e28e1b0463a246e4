/*
 * Edits a note in a dialog. The text comes in as "inputText", and any toolbar menu item writes the
 * edited text back under the same key and sends BUTTON_POSITIVE to the listener before closing.
 * The back key and the close icon both go through dismissWithConfirm. That closes at once when the
 * text equals initialText and otherwise shows the discard prompt (action 21). Size and line count
 * follow the screen and are recomputed on configuration change.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswKeyboardUtils;
import jp.co.dalvozo.library.R;

public class DialogInputEditorNote extends BaseDialogInput
{
    public static final String TAG = DialogInputEditorNote.class.getSimpleName();

    public static DialogInputEditorNote createInstance(Bundle arguments)
    {
        DialogInputEditorNote fragment = new DialogInputEditorNote();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Set before the view exists, because onCreateView fills the field from it.
        this.initialText = getArguments().getString("inputText", "");

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps cannot close it, so edits are not dropped by a stray touch.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean processed = false;

                // Handling the up event and returning true consumes it, so the dialog's own back
                // handling cannot cancel it without the confirm check.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismissWithConfirm();
                        processed = true;
                        break;

                    default:
                        break;
                    }
                }

                return processed;
            }
        });

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setMultiLines(editText);

        // Height 0 gives WRAP_CONTENT, and the width follows adjustSize's rules for screen class
        // and orientation.
        adjustDefaultSize(getDialog());

        // The keyboard is shown only once the field exists.
        MrswKeyboardUtils.show(getActivity(), editText);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setMultiLines(editText);

        adjustDefaultSize(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.contentView = inflater.inflate(R.layout.mrsw_dialog_input_editor_note, container);
        this.editText = (AppCompatEditText)contentView.findViewById(R.id.mrsw_edittext_input);
        this.editText.setText(initialText);
        this.toolbar = (Toolbar)contentView.findViewById(R.id.mrsw_widget_toolbar);

        toolbar.setTitle(R.string.mrsw_editor_dialog_title_note);
        toolbar.inflateMenu(R.menu.mrsw_dialog_input_editor_note);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // The arguments are updated in place, so the listener receives the same bundle
                // holding the edited text. With no listener the text goes nowhere, and the dialog
                // still closes.
                if (listener != null) {
                    getArguments().putString("inputText", editText.getText().toString());

                    listener.onCallbackDialog(getArguments(), DialogInterface.BUTTON_POSITIVE);
                }

                dismissAllowingStateLoss();

                return true;
            }
        });
        toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getContext(), R.drawable.mrsw_menu_close, R.color.mrsw_colorPrimary));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissWithConfirm();
            }
        });

        return contentView;
    }
}
