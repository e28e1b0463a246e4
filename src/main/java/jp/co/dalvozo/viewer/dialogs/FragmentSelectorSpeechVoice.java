/*
 * Lists the available speech voices as radio buttons and switches the active speaker when one is
 * chosen. The speaker list and current index come from the speech supporter. Each button's id is
 * its position in that list, so a checked id can be used directly as a speaker index. While speech
 * is playing or paused, choosing a voice is not applied here; it is handed to the parent selector
 * dialog as a message request instead.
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

import java.util.ArrayList;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;

public class FragmentSelectorSpeechVoice extends Fragment {

	public static final String TAG = FragmentSelectorSpeechVoice.class.getSimpleName();

	private MrswLibraryManager libraryManager;

	private RadioGroup radioGroup;

	/**
	 * Applies the speaker to the speech engine first and then persists it, so the engine and the
	 * preferences both hold the same index.
	 */
	protected void setSpeaker(int which) {
		MrswSpeechSupporter.setSpeakerIndex(which);
		libraryManager.getPreferences().setSpeechSpeaker(which);
	}

	/**
	 * Works only because button ids equal speaker indices: checking id n selects speaker n.
	 */
	protected void selectCurrentSpeaker() {
		int index = MrswSpeechSupporter.getCurrentSpeakerIndex();
		radioGroup.check(index);
	}

	public FragmentSelectorSpeechVoice(){

	}

	public static FragmentSelectorSpeechVoice createInstance() {
		return new FragmentSelectorSpeechVoice();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		libraryManager = MrswLibraryManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mrsw_dialog_common_selector, container, false);

		RelativeLayout.LayoutParams layoutParams;

		radioGroup = (RadioGroup)view.findViewById(R.id.mrsw_radiogroup);

		RadioButton radioButton;

		// The current index is read before the buttons are built so that the matching button
		// starts checked.
		int currentVoice = MrswSpeechSupporter.getCurrentSpeakerIndex();
		ArrayList<String> speakerList = MrswSpeechSupporter.getSpeakerList(getContext());

		if (speakerList != null) {
			for(int i = 0; i < speakerList.size(); i++) {
				radioButton = new RadioButton(getContext());
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				radioButton.setLayoutParams(layoutParams);
				radioButton.setText(speakerList.get(i));
				// Ids are 0-based list positions; for example, the third voice gets id 2, which is
				// passed unchanged to setSpeaker.
				radioButton.setId(i);
				if (i == currentVoice) {
					radioButton.setChecked(true);
				}
				radioGroup.addView(radioButton);
			}
		}
		radioGroup.invalidate();

		// The listener is attached after the initial button is checked, so building the list never
		// calls setSpeaker.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, final int i) {

				// The button is looked up by id, and its checked state is confirmed before acting.
				boolean isChecked = ((RadioButton)(radioGroup.findViewById(i))).isChecked();
				
			if (isChecked) {
					// Re-choosing the voice already in use does nothing.
					if (i != MrswSpeechSupporter.getCurrentSpeakerIndex()) {

						// During playback or pause, after a short delay the parent
						// CommonDialogSelector is asked to show message 222 with the chosen index
						// under "index". With any other parent, nothing further happens, and the
						// button stays checked while the speaker is unchanged.
						if(MrswSpeechSupporter.isPlaying() || MrswSpeechSupporter.isPaused()) {
							radioGroup.postDelayed(new Runnable() {
								@Override
								public void run() {
									Fragment fallout = getParentFragment();
									if(fallout instanceof CommonDialogSelector) {
										Bundle bundle = new Bundle();
										bundle.putInt("index", i);
										((CommonDialogSelector)fallout).showMessageDialog(222, bundle);
									}
								}
							}, libraryManager.TIME_SHORT);
						}
						else {
							setSpeaker(i);
						}
					}
				}
			}
		});

		return view;
	}
	

}
