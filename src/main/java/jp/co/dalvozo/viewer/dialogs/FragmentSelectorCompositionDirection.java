/*
 * Shows a radio selector for text direction with three options. It maps them to the stored values
 * 0 (default), 1 (horizontal) and 2 (vertical) in the library manager's preferences. The saved
 * value is shown first, and then later user choices are written back.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class FragmentSelectorCompositionDirection extends Fragment {

	public static final String TAG = FragmentSelectorCompositionDirection.class.getSimpleName();
	/**
	 * Preferences are fetched through this manager on each read and write rather than cached.
	 */
	private MrswLibraryManager libraryManager;
	private RadioGroup radioGroup;

	public FragmentSelectorCompositionDirection(){

	}

	public static FragmentSelectorCompositionDirection createInstance() {
		return new FragmentSelectorCompositionDirection();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		libraryManager = MrswLibraryManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.mrsw_dialog_common_selector, container, false);

		RelativeLayout.LayoutParams layoutParams;

		// The buttons are created in code; their ids are the only link between a button and its
		// stored value, as used by both the switch and the listener below.
		radioGroup = (RadioGroup)view.findViewById(R.id.mrsw_radiogroup);

		RadioButton radioButton = new RadioButton(getContext());
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(R.string.mrsw_composition_settings_value_direction_default);
		radioButton.setId(R.id.mrsw_composition_settings_direction_default);
		radioGroup.addView(radioButton);

		radioButton = new RadioButton(getContext());
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(R.string.mrsw_composition_settings_value_direction_horizontal);
		radioButton.setId(R.id.mrsw_composition_settings_direction_horizontal);
		radioGroup.addView(radioButton);

		radioButton = new RadioButton(getContext());
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(R.string.mrsw_composition_settings_value_direction_vertical);
		radioButton.setId(R.id.mrsw_composition_settings_direction_vertical);
		radioGroup.addView(radioButton);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Here the check happens before the listener is attached, so restoring the saved direction
		// does not write it back. A stored value outside 0 to 2 leaves no button checked.
		switch(libraryManager.getPreferences().getCompositionDirection()) {
			case 0:
				radioGroup.check(R.id.mrsw_composition_settings_direction_default);
				break;
			case 1:
				radioGroup.check(R.id.mrsw_composition_settings_direction_horizontal);
				break;
			case 2:
				radioGroup.check(R.id.mrsw_composition_settings_direction_vertical);
				break;
		}

		// Each id maps to one stored value; an id that matches none of the three (such as a
		// cleared selection) writes nothing.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.mrsw_composition_settings_direction_default) {
					libraryManager.getPreferences().setCompositionDirection(0);
				}
				if (checkedId == R.id.mrsw_composition_settings_direction_horizontal) {
					libraryManager.getPreferences().setCompositionDirection(1);
				}
				if (checkedId == R.id.mrsw_composition_settings_direction_vertical) {
					libraryManager.getPreferences().setCompositionDirection(2);
				}
			}
		});
	}

}
