/*
 * Drives the speech settings panel with four parts. A voice row opens the voice selector. A seek
 * bar sets playback rate. A highlight switch appears only when the loaded TTS data supports
 * highlighting. A dictionary row shows download, delete or go-to-settings depending on the engine
 * and dictionary state. Values are read from the speech supporter and preferences in
 * onViewCreated, and rate changes are pushed to both when the seek bar is released.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;

public class FragmentSpeechSettings extends Fragment{

	protected static final String TAG = FragmentSpeechSettings.class.getSimpleName();
	private MrswLibraryManager libraryManager;
	private TextView voiceText = null;
	private TextView playbackRateText = null;
	private TextView dictionaryText;
	private ImageView dictionaryImage;

	/**
	 * Shows the current speaker only when the loaded TTS data allows changing speaker and at least
	 * two voices exist; otherwise it shows the first voice. Nothing is set if the list is null.
	 */
	protected void updateSpeakerName() {
		ArrayList<String> speakerList = MrswSpeechSupporter.getSpeakerList(getContext());

		if(speakerList != null) {
			if (libraryManager.getIssueXmlLoader().getTts().isChangeableSpeaker() && speakerList.size() >= 2) {
				int index = MrswSpeechSupporter.getCurrentSpeakerIndex();
				voiceText.setText(speakerList.get(index));
			} else {
				voiceText.setText(speakerList.get(0));
			}
		}

	}

	/**
	 * The rate is the minimum from the string resource plus the rate derived from the seek bar
	 * progress. The label is always refreshed. Only when apply is true is the rate sent to the
	 * speech supporter and stored, which lets dragging preview the label without changing
	 * playback.
	 */
	private void applyPlaybackRate(int progress, boolean apply) {
		float playbackRate = Float.parseFloat(getContext().getString(R.string.mrsw_speech_hoya_playback_rate_min_value)) + MrswMathUtils.convertValueToRate(progress);

		if(apply) {
			MrswSpeechSupporter.setSpeed(playbackRate);
			libraryManager.getPreferences().setSpeechPlaybackRate(playbackRate);
		}

		String text = getResources().getString(R.string.mrsw_speech_common_message_format_playback_rate, playbackRate);
		playbackRateText.setText(text);

	}

	/**
	 * Does nothing when speech is disabled. With the system TTS, only the text changes, to the
	 * go-to-settings message. Otherwise the text and icon show delete if a dictionary exists and
	 * download if not, and the icon is tinted with the primary colour.
	 */
	protected void updateDictionaryState() {

		if (libraryManager.isEnabledSpeech()) {
			if (MrswSpeechSupporter.isSystemTTSLanguage()) {
				dictionaryText.setText(R.string.mrsw_speech_dictionary_go_to_settings);
			}
			else {
				if (MrswSpeechSupporter.existsDictionary(getContext())) {
					dictionaryText.setText(R.string.mrsw_speech_dictionary_delete);
					dictionaryImage.setImageResource(R.drawable.mrsw_ic_delete);
				}
				else {
					dictionaryText.setText(R.string.mrsw_speech_dictionary_download);
					dictionaryImage.setImageResource(R.drawable.mrsw_ic_download);
				}
				Drawable icon = dictionaryImage.getDrawable();
				MrswColorUtils.setPrimaryColorFilter(getContext(), icon);
			}

			dictionaryText.setTextColor(ContextCompat.getColor(getContext(), R.color.mrsw_colorPrimary));
		}
	}

	public FragmentSpeechSettings(){

	}

	public static FragmentSpeechSettings createInstance() {
		return new FragmentSpeechSettings();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		libraryManager = MrswLibraryManager.getInstance();

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(R.layout.mrsw_dialog_speech_settings, container, false);
		TextView text = (TextView)view.findViewById(R.id.mrsw_text_playback_rate_min);
		// The end labels show the raw min and max strings, the same min string that
		// applyPlaybackRate adds progress to.
		text.setText(String.format("%s", getContext().getString(R.string.mrsw_speech_hoya_playback_rate_min_value)));
		text = (TextView)view.findViewById(R.id.mrsw_text_playback_rate_max);
		text.setText(String.format("%s", getContext().getString(R.string.mrsw_speech_hoya_playback_rate_max_value)));

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (libraryManager == null) {
			libraryManager = MrswLibraryManager.getInstance();
		}

		voiceText = (TextView)view.findViewById(R.id.mrsw_text_voice);
		View lyVoice = view.findViewById(R.id.mrsw_layout_voice);
		// The system TTS gets no voice choice here, so the row is hidden and the speaker name is
		// not filled in.
		if(MrswSpeechSupporter.isSystemTTSLanguage()) {
			lyVoice.setVisibility(View.GONE);
		}
		else {
			lyVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click asks the parent DialogViewerSettings to open selector 601; with
					// any other parent the click does nothing.
					Fragment fallout = getParentFragment();
					if(fallout instanceof DialogViewerSettings) {
						((DialogViewerSettings)fallout).showSelectorDialog(601);
					}
				}
			});

			updateSpeakerName();
		}

		/**
		 * 再生速度関連
		 */
		playbackRateText = (TextView)view.findViewById(R.id.mrsw_text_playback_rate);
		double defaultPlaybackRate = MrswSpeechSupporter.getSpeed();
		float minPlaybackRate = Float.parseFloat(getContext().getString(R.string.mrsw_speech_hoya_playback_rate_min_value));
		// A stored rate above zero wins over the supporter's current speed and is pushed to the
		// supporter; zero or less keeps the supporter's value.
		if (libraryManager.getPreferences().getSpeechPlaybackRate() > 0) {
			defaultPlaybackRate = libraryManager.getPreferences().getSpeechPlaybackRate();
			MrswSpeechSupporter.setSpeed(defaultPlaybackRate);
		}
		// Progress counts tenths above the minimum. For example, a rate of 1.2 with a minimum of
		// 0.5 gives round(12) - round(5) = 7.
		double playbackRate = Math.round((defaultPlaybackRate)*10);
		double minValue = Math.round((minPlaybackRate)*10);

		int progress = (int) (playbackRate-minValue);

		// Only the label is set here, because the rate was already applied above if a stored value
		// existed.
		applyPlaybackRate(progress, false);

		SeekBar playbackSeekBar = (SeekBar)view.findViewById(R.id.mrsw_seekbar_playback_rate);
		// The maximum comes from an integer resource, independent of the max string shown as the
		// end label.
		playbackSeekBar.setMax(getResources().getInteger(R.integer.mrsw_speech_playback_rate_max));
		playbackSeekBar.setProgress(progress);
		playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Programmatic progress changes are ignored; a user drag updates only the label.
				if(fromUser) {
					applyPlaybackRate(progress, false);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The rate is applied and saved once, when the finger lifts.
				applyPlaybackRate(seekBar.getProgress(), true);

			}
		});

		/**
		 * ハイライト関連
		 * */
		if(libraryManager.getIssueXmlLoader().getTts().isSupportHighlight()){
			SwitchCompat switchCompat = (SwitchCompat)view.findViewById(R.id.mrsw_switch_highlight_text);
			// The switch starts from the stored flag and writes each toggle straight back to
			// preferences.
			switchCompat.setChecked(libraryManager.getPreferences().enabledSpeechHighlight());
			switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					libraryManager.getPreferences().setEnabledSpeechHighlight(isChecked);
				}
			});
		}
		else {
			// Without highlight support, the whole highlight row is hidden instead of being
			// disabled.
			view.findViewById(R.id.mrsw_layout_expand_display_text).setVisibility(View.GONE);
		}

		/**
		 * 辞書関連
		 * */
		View lyDictionary = view.findViewById(R.id.mrsw_layout_speech);
		lyDictionary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the voice row, this finds DialogViewerSettings by tag through the
				// activity's fragment manager, not through the parent fragment.
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(DialogViewerSettings.TAG);

				if(fragment != null && fragment instanceof DialogViewerSettings) {
					if(MrswSpeechSupporter.isSystemTTSLanguage()) {
						((DialogViewerSettings)fragment).sendAction212Callback();
					}
					else {
						// Message 22 is requested when no dictionary exists and 23 when one does,
						// matching the download and delete labels set by updateDictionaryState.
						int action = 22;
						if (MrswSpeechSupporter.existsDictionary(getContext())) {
							action = 23;
						}
						((DialogViewerSettings)fragment).showMessageDialogById(action);
					}
				}
			}
		});

		// Both views must be assigned before updateDictionaryState runs, since it writes to them
		// without null checks.
		dictionaryText = (TextView)lyDictionary.findViewById(R.id.mrsw_text_speech_dictionary);
		dictionaryImage = (ImageView)lyDictionary.findViewById(R.id.mrsw_image_speech_dictionary);
		updateDictionaryState();

	}


}
