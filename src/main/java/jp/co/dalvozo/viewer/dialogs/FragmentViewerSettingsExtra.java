/*
 * Settings page with two page-turning options: a switch for turning pages on tap and a checkbox
 * for showing the tap area, both set from stored preferences. The switch does not write a
 * preference itself. It sends an ACTION_OPTION_CHANGE_ENABLED_TURN_PAGE_ON_TAP bundle to the
 * DialogViewerSettings found by tag in the activity's fragment manager. The checkbox saves its own
 * preference and, only when tap turning is on, sends the same action with enabled set to true.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class FragmentViewerSettingsExtra extends Fragment {
    private static final String TAG = FragmentViewerSettingsExtra.class.getSimpleName();

    protected MrswLibraryManager libraryManager;


    /**
     * クラスインスタンスを取得します。
     */
    public static FragmentViewerSettingsExtra createInstance() {
        FragmentViewerSettingsExtra instance = new FragmentViewerSettingsExtra();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        libraryManager = MrswLibraryManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mrsw_dialog_viewer_settings_extra, container, false);

        // [ページめくり設定]：タップでめくる
        SwitchCompat switchCompat = (SwitchCompat) rootView.findViewById(R.id.mrsw_switch_turning_page_on_tap);
        switchCompat.setChecked(libraryManager.getPreferences().enabledTurningPageOnTap());
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Looked up by tag in the activity's fragment manager rather than as the parent
                // fragment. If nothing of that type is registered under the tag, the change is not
                // delivered anywhere.
                Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(DialogViewerSettings.TAG);
                if (dialog != null && dialog instanceof DialogViewerSettings) {
                    DialogViewerSettings dialogViewerSettings = (DialogViewerSettings) dialog;
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", MrswDialogConstants.ACTION_OPTION_CHANGE_ENABLED_TURN_PAGE_ON_TAP);
                    bundle.putBoolean("enabled", isChecked);
                    dialogViewerSettings.sendViewerCallback(bundle);
                }
            }
        });

        // [ページめくり設定]：タップ領域を表示する
        CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.mrsw_check_display_tap_area);
        checkBox.setChecked(libraryManager.getPreferences().isDisplayTapArea());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored first, so the preference already holds the new value when the callback
                // below is sent.
                libraryManager.getPreferences().setDisplayTapArea(isChecked);
                // When tap turning is off, only the preference is saved and no callback goes out.
                // Example: checking the box while tap turning is on sends enabled=true, not the
                // checkbox's own state.
                if (libraryManager.getPreferences().enabledTurningPageOnTap()) {
                    Fragment dialog = getActivity().getSupportFragmentManager().findFragmentByTag(DialogViewerSettings.TAG);
                    if (dialog != null && dialog instanceof DialogViewerSettings) {
                        DialogViewerSettings dialogViewerSettings = (DialogViewerSettings) dialog;
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", MrswDialogConstants.ACTION_OPTION_CHANGE_ENABLED_TURN_PAGE_ON_TAP);
                        // Always true here, because this branch runs only when tap turning is
                        // enabled; it reports that setting, not the tap-area checkbox.
                        bundle.putBoolean("enabled", true);
                        dialogViewerSettings.sendViewerCallback(bundle);
                    }
                }
            }
        });

        // 終了
        return rootView;
    }

}
