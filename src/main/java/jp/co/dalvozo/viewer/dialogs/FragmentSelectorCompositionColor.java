/*
 * Builds the picker for the text and background colour scheme. The picker is a radio group with
 * three choices (default, reversal, customize), two colour palettes, and a mask view that blocks
 * touches when a fixed scheme is chosen. Every change is written straight to the shared
 * preferences. The palettes also show the colours in effect for the chosen scheme. Each palette
 * pick triggers a contrast check that may show a short warning toast.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jp.co.dalvozo.common.colorpicker.MrswColorPalette;
import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.MrswPreferences;
import jp.co.dalvozo.library.R;

public class FragmentSelectorCompositionColor extends Fragment {

	public static final String TAG = FragmentSelectorCompositionColor.class.getSimpleName();
	/**
	 * Preferences object taken from the library manager; every listener below reads or writes it,
	 * so it must be set before onViewCreated attaches them.
	 */
	private MrswPreferences preferences;
	/**
	 * Overlay whose touch listener swallows every touch; the radio listener shows it for the two
	 * fixed schemes and hides it for customize.
	 */
	private View maskView;
	private MrswColorPalette charPalette;
	private MrswColorPalette backPalette;
	private RadioGroup radioGroup;
	/**
	 * Last warning toast shown, kept so that a later pick can cancel it before showing another or
	 * when contrast becomes acceptable.
	 */
	private Toast toast;

	public FragmentSelectorCompositionColor() {

	}

	public static FragmentSelectorCompositionColor createInstance() {
		return new FragmentSelectorCompositionColor();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = MrswLibraryManager.getInstance().getPreferences();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.mrsw_dialog_composition_settings_color, container, false);

		// The three buttons are added in code with fixed ids; the checked-change listener and the
		// initial switch in onViewCreated compare against exactly these ids.
		radioGroup = (RadioGroup)view.findViewById(R.id.mrsw_radiogroup);

		RelativeLayout.LayoutParams layoutParams;
		RadioButton radioButton;

		radioButton = new RadioButton(getContext());
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(R.string.mrsw_composition_settings_value_color_type_default);
		radioButton.setId(R.id.mrsw_composition_settings_color_default);
		radioGroup.addView(radioButton);

		radioButton = new RadioButton(getContext());
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(R.string.mrsw_composition_settings_value_color_type_reversal);
		radioButton.setId(R.id.mrsw_composition_settings_color_reversal);
		radioGroup.addView(radioButton);

		radioButton = new RadioButton(getContext());
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(R.string.mrsw_composition_settings_value_color_type_customize);
		radioButton.setId(R.id.mrsw_composition_settings_color_customize);
		radioGroup.addView(radioButton);

		maskView = view.findViewById(R.id.mrsw_layout_mask);
		// Returning true consumes the event, so while the mask is visible no touch on its area
		// reaches other views.
		maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Covers the case where onCreate's lookup returned null, because the listeners below
		// dereference the preferences without a check.
		if (preferences == null) {
			preferences = MrswLibraryManager.getInstance().getPreferences();
		}

		Resources resources = getResources();

		// Both palettes are filled from the same colour array, so text and background offer
		// identical choices.
		int[] colors = resources.getIntArray(R.array.mrsw_color_picker_composition);

		charPalette = (MrswColorPalette)view.findViewById(R.id.mrsw_color_palette_char);
		if (charPalette != null) {
			charPalette.initializePalette(colors);
			charPalette.setOnColorSelectedListener(new MrswColorPalette.OnColorSelectedListener() {
				@Override
				public void onColorSelected(int color) {
					// Storing the pick in preferences is what lets the customize branch restore it
					// later; the contrast check then reads both palettes' current selections.
					preferences.setCompositionCharColor(color);
					charPalette.setSelectedColor(color);
					showContrastWarning();
				}
			});
		}

		backPalette = (MrswColorPalette)view.findViewById(R.id.mrsw_color_palette_back);
		if (backPalette != null) {
			backPalette.initializePalette(colors);
			backPalette.setOnColorSelectedListener(new MrswColorPalette.OnColorSelectedListener() {
				@Override
				public void onColorSelected(int color) {
					preferences.setCompositionBackColor(color);
					backPalette.setSelectedColor(color);
					showContrastWarning();
				}
			});
		}

		// The listener is attached before the initial check below, so restoring the saved type
		// also runs it, rewriting the type and setting palettes and mask to match.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.mrsw_composition_settings_color_default) {
					// The fixed schemes only change what the palettes display (black on white, or
					// white on black); the stored custom colours are left untouched.
					preferences.setCompositionColorType(0);
					charPalette.setSelectedColor(Color.BLACK);
					backPalette.setSelectedColor(Color.WHITE);
					maskView.setVisibility(View.VISIBLE);
				}
				if (checkedId == R.id.mrsw_composition_settings_color_reversal) {
					preferences.setCompositionColorType(1);
					charPalette.setSelectedColor(Color.WHITE);
					backPalette.setSelectedColor(Color.BLACK);
					maskView.setVisibility(View.VISIBLE);
				}
				// Customize shows the stored custom colours again and removes the mask so the
				// palettes can be used.
				if (checkedId == R.id.mrsw_composition_settings_color_customize) {
					preferences.setCompositionColorType(2);
					charPalette.setSelectedColor(preferences.getCompositionCharColor());
					backPalette.setSelectedColor(preferences.getCompositionBackColor());
					maskView.setVisibility(View.GONE);
				}
			}
		});

		// Selects the button for the saved type; a value outside 0 to 2 checks nothing, so the
		// listener does not run and the mask keeps its layout state.
		switch(preferences.getCompositionColorType()) {
			case 0:
				radioGroup.check(R.id.mrsw_composition_settings_color_default);
				break;
			case 1:
				radioGroup.check(R.id.mrsw_composition_settings_color_reversal);
				break;
			case 2:
				radioGroup.check(R.id.mrsw_composition_settings_color_customize);
				break;
		}

	}

	/**
	 * Compares the luminance contrast of the two selected colours. Whichever branch runs, any
	 * earlier toast is cancelled first, so at most one warning is on screen. A new warning appears
	 * only when contrast is too low.
	 */
	private void showContrastWarning() {
		if(MrswColorUtils.hasEnoughLuminanceContrastRatio(charPalette.getSelectedColor(), backPalette.getSelectedColor())) {
			if(toast != null) {
				toast.cancel();
			}
		}
		else {
			if(toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(
					getContext(),
					R.string.mrsw_composition_settings_message_difficult_to_read,
					Toast.LENGTH_SHORT
			);
			toast.show();
		}
	}

}
