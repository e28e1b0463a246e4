/*
 * Window settings page with a transparency slider and a position spinner. Both start from
 * preferences and write back to them directly, with no callback to the settings dialog.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class FragmentViewerSettingsWindow extends Fragment{
    private static final String TAG = FragmentViewerSettingsWindow.class.getSimpleName();

    protected MrswLibraryManager libraryManager;

    /**
     * クラスインスタンスを取得します。
     *
     * @return クラスインスタンス
     */
    public static FragmentViewerSettingsWindow createInstance() {
        FragmentViewerSettingsWindow instance = new FragmentViewerSettingsWindow();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        libraryManager = MrswLibraryManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mrsw_dialog_viewer_settings_window, container, false);

        // [SEEK]:ウィンドウ透過度 (0 - 20)
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.mrsw_seekbar_transparency);
        // Slider 0..20 maps to alpha 80..100 through an offset of 80. Example: a stored 90 sets
        // progress 10, and releasing at 20 saves 100. SeekBar clamps a stored value under 80 to
        // progress 0.
        seekBar.setMax(20);
        seekBar.setProgress(libraryManager.getPreferences().getFloatAlpha() - 80);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Written only when the drag ends.
                libraryManager.getPreferences().setFloatAlpha(seekBar.getProgress() + 80);
            }
        });

        // [SPINNER]:ウィンドウ位置
        Spinner spinner = (Spinner) rootView.findViewById(R.id.mrsw_spinner_position);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item);
        // Entries follow the string array's order, so the stored float position is an index into
        // that array.
        String[] positions = getResources().getStringArray(R.array.mrsw_viewer_settings_value_position);
        for (String position : positions) {
            spinnerAdapter.add(position);
        }
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        // Selected before the listener is attached. The spinner may still report this first
        // selection once laid out, which just writes the same index back.
        spinner.setSelection(libraryManager.getPreferences().getFloatPosition());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                libraryManager.getPreferences().setFloatPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

}
