/*
 * Builds a settings dialog from the dialog_settings layout, with a toolbar and check boxes bound
 * to AppPreferences. Each box is loaded from the shared preferences object when the dialog is
 * created. Each toggle goes straight back through the matching setter, so there is no separate
 * save step. Closing the dialog through the toolbar icon or a touch outside only dismisses it.
 */
package jp.co.dalvozo.mccomic.viewer.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.co.dalvozo.mccomic.viewer.AppPreferences;
import jp.co.dalvozo.mccomic.viewer.R;

public class SettingsDialogFragment extends BaseDialogFragment {

    public static final String TAG = SettingsDialogFragment.class.getSimpleName();

    /**
     * No arguments Bundle is set, because the dialog reads all of its state from AppPreferences.
     */
    public static SettingsDialogFragment createInstance() {
        SettingsDialogFragment fragment = new SettingsDialogFragment();

        return fragment;
    }


    // ----------------------------------------------------------------------------------------------------
    //	Public Method
    // ----------------------------------------------------------------------------------------------------
    // ----- Override -----
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the check box listeners below can capture it.
        final AppPreferences preferences = AppPreferences.getInstance(getContext());

        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to run before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setContentView(R.layout.dialog_settings);
        dialog.setCanceledOnTouchOutside(true);

        Toolbar toolbar = (Toolbar)dialog.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_action_main_settings);
        toolbar.setNavigationIcon(R.drawable.mrsw_menu_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss still closes the dialog after the host has saved its
                // state, where dismiss would throw.
                dismissAllowingStateLoss();
            }   // onClick
        });

        // The checkBox variable is reused for each row. Every listener captures preferences, not
        // the view.
        CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.settings_is_trial);
        checkBox.setChecked(preferences.isLoadingTrial());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setLoadingTrial(isChecked);
            }   // onCheckedChanged
        });

        checkBox = (CheckBox)dialog.findViewById(R.id.settings_enabled_audio);
        checkBox.setChecked(preferences.enabledAudioController());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setEnabledAudioController(isChecked);
            }   // onCheckedChanged
        });

        checkBox = (CheckBox)dialog.findViewById(R.id.settings_enabled_editor);
        checkBox.setChecked(preferences.enabledEditor());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setEnabledEditor(isChecked);
            }   // onCheckedChanged
        });

        // Both literals are equal, so this branch runs and the tweet row is removed from the
        // layout with GONE.
        if ("production".equals("production")) {
            dialog.findViewById(R.id.settings_layout_tweet).setVisibility(View.GONE);
        }
        else {
            checkBox = (CheckBox)dialog.findViewById(R.id.settings_enabled_tweet);
            if (checkBox != null) {
                checkBox.setChecked(preferences.enabledTweet());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        preferences.setEnabledTweet(isChecked);
                    }   // onCheckedChanged
                });
            }
        }

        return dialog;
    }

}
