/*
 * Presents text-to-speech controls for the main player: play/pause, stop and speaker-selection
 * clicks are forwarded to the EventListener, while a speed seek bar sets MrswSpeechSupporter's
 * speed and the saved preference directly. The play/pause button starts disabled and is switched
 * by onChangedAction as the reading state is reported. The seek bar's progress is the speed minus
 * a minimum read from a string resource, counted in tenths, and both setupViews and show recompute
 * it from the saved preference. initialize must run first so that listener3 and the views exist.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;

/**
 * 「MAIN PLAYER」にて読み上げ再生を行う際に表示されるツールバーです。
 */
public class MainToolbarSpeech extends BaseToolbarMain {

	/* タグ */
	private static final String TAG9 = MainToolbarSpeech.class.getSimpleName();

	/** 再生/一時停止 このボタンの有効化／無効化を切り替えることができます **/
	private ImageButton playPauseButton = null;

	/** ストップ **/
	private ImageButton stopButton = null;

	/** スピーカー **/
	private ImageButton speakerButton = null;

	/** 再生速度のシークバー **/
	private SeekBar speedSeekBar = null;

	/** スピーカーを選択することが可能か？ */
	private boolean speakerSelectable = true;

	/** イベントリスナー **/
	private EventListener listener3 = null;

	public MainToolbarSpeech(Context context) {
		super(context);

		type = 1;
	}

	/**
	 * ビューを構成します。
	 */
	private void setupViews() {
		long delayed = 0;

		// Views are built only on the first call; later calls pass 0 to resetDelayed.
		if (toolbarView == null) {
			inflateToolbar(R.layout.mrsw_toolbar_speech);

			/* スピーカー */
			speakerButton = (ImageButton) optionalLayout.findViewById(R.id.mrsw_button_speaker);
			MrswColorUtils.setPrimaryColorFilter(getContext(), speakerButton);
			speakerButton.setOnClickListener(this);

			/* 利用可能なスピーカー一覧を取得します */
			ArrayList<String> list = MrswSpeechSupporter.getSpeakerList(getContext());

			/* スピーカー一覧を取得できた場合 */
			if (list != null) {
				/* スピーカーの切り替えが許可されていません */
				if (!libraryManager.getIssueXmlLoader().getTts().isChangeableSpeaker()) {
					// Speaker choice is turned off when no list is available, when the TTS
					// settings do not allow changing speaker, or when fewer than two speakers
					// exist; the button keeps its click listener but is tinted as disabled, and
					// onClick ignores it.
					speakerSelectable = false;
					MrswColorUtils.setDisabledColorFilter(getContext(), speakerButton, true);
				}
				if (list.size() < 2) {
					speakerSelectable = false;
					MrswColorUtils.setDisabledColorFilter(getContext(), speakerButton, true);
				}
			}
			/* スピーカー一覧を取得できない場合 */
			else {
				speakerSelectable = false;
				MrswColorUtils.setDisabledColorFilter(getContext(), speakerButton, true);
			}

			/* 再生/一時停止 */
			playPauseButton = (ImageButton) mainLayout.findViewById(R.id.mrsw_button_play_pause);
			MrswColorUtils.setPrimaryColorFilter(getContext(), playPauseButton);
			playPauseButton.setOnClickListener(this);
			playPauseButton.setImageResource(R.drawable.mrsw_tool_media_play);
			// Play/pause stays disabled until onChangedAction reports action 4.
			playPauseButton.setEnabled(false);
			MrswColorUtils.setDisabledColorFilter(getContext(), playPauseButton, true);

			/* ストップ */
			stopButton = (ImageButton) mainLayout.findViewById(R.id.mrsw_button_stop);
			MrswColorUtils.setPrimaryColorFilter(getContext(), stopButton);
			stopButton.setOnClickListener(this);

			/* 初期値 */
			double default_value = MrswSpeechSupporter.getSpeed();

			/* 最小値 */
			float min_value = Float.parseFloat(getContext().getString(R.string.mrsw_speech_hoya_playback_rate_min_value));

			/* 前回の値があれば、、、 */
			if(0 < libraryManager.getPreferences().getSpeechPlaybackRate()) {
				/* 前回の値を作業場に設定する */
				default_value = libraryManager.getPreferences().getSpeechPlaybackRate();
				// A saved rate above 0 replaces the supporter's current speed; 0 or less means no
				// rate has been saved.
				MrswSpeechSupporter.setSpeed(default_value);
			}

			/* シークバーの目盛り初期値を設定します */
			int progress = (int)(Math.round(default_value * 10) - Math.round(min_value * 10));

			/* 再生速度 */
			speedSeekBar = (SeekBar) optionalLayout.findViewById(R.id.mrsw_seekbar_playback_rate);
			// The progress computed above is round(speed × 10) minus round(minimum × 10): with a
			// speed of 1.2 and a minimum of 0.5 that is 12 − 5 = 7; the bar maximum comes from an
			// integer resource.
			speedSeekBar.setMax(getResources().getInteger(R.integer.mrsw_speech_playback_rate_max));
			speedSeekBar.setProgress(progress);

			speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				// Set when a drag starts during reading, so that release resumes it.
				private boolean resumeAfterSeek = false;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user moves show the speed toast; setProgress from setupViews or show
					// does not.
					if (fromUser) {
						updateSpeedLabel(progress, false);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					/* 再生中だったことを記録します */
					if (MrswSpeechSupporter.isPlaying()) {
						// Pausing goes through onClick on the play/pause button, which forwards
						// onClickPlayPause to the listener; the same call on release is sent again
						// to resume.
						resumeAfterSeek = true;
						/* 再生/一時停止ボタンの処理を呼び出して一時停止します。 */
						onClick(playPauseButton);
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The speed is applied and saved only on release.
					updateSpeedLabel(seekBar.getProgress(), true);

					if (resumeAfterSeek) {
						/* 再生/一時停止ボタンの処理を呼び出します。 */
						onClick(playPauseButton);
					}
					resumeAfterSeek = false;
				}

				private void updateSpeedLabel(int progress, boolean apply) {
					/* 最小値 */
					float min_value = Float.parseFloat(getContext().getString(R.string.mrsw_speech_hoya_playback_rate_min_value));

					/* プログレスバーは目盛りが0.0から始まるため、計算しやすいように最小値を追加で足しておきます */
					float speed = min_value + MrswMathUtils.convertValueToRate(progress);

					/* 変更の確定 */
					if (apply) {
						// Because progress counts from the minimum, the minimum is added back
						// before the speed is applied and saved.
						MrswSpeechSupporter.setSpeed(speed);
						libraryManager.getPreferences().setSpeechPlaybackRate(speed);
					}

					String message = getResources().getString(R.string.mrsw_speech_common_message_format_playback_rate, speed);
					BaseToolbar.showToast(getContext(), message);
				}

			});

			delayed = libraryManager.TIME_SHORT;
		}

		resetDelayed(delayed);
	}

	/**
	 * このツールバーを初期化します。
	 * <p>
	 * @param animation
	 * @param eventListener エベントリスナー
	 */
	public void initialize(boolean animation, EventListener eventListener) {
		// onClick calls listener3 without a null check, so it is set before setupViews and the
		// base initialize.
		this.listener3 = eventListener;

		setupViews();
		super.initialize(animation);
	}

	/**
	 * ボタンをクリックした際に呼び出されます。
	 * <p>
	 * @param v ビューです。
	 * オーバーライドすることでカスタマイズすることができます。
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.mrsw_button_play_pause) {
			listener3.onClickPlayPause();
		} else if (id == R.id.mrsw_button_stop) {
			listener3.onClickStop();
		} else if (id == R.id.mrsw_button_optional) {
			toggleOptional();
		} else if (id == R.id.mrsw_button_speaker) {
			/* スピーカーが選択可能な場合はセレクトダイアログを表示します。 */
			if (speakerSelectable) {
				listener3.showDialogSelectSpeaker();
			}
		}
	}

	/**
	 * このツールバーを表示します。
	 */
	@Override
	public void show() {
		/* 保存された再生速度をシークバーに反映します */
		if (speedSeekBar != null) {
			/* 初期値 */
			double default_value = MrswSpeechSupporter.getSpeed();

			/* 最小値 */
			float min_value = Float.parseFloat(getContext().getString(R.string.mrsw_speech_hoya_playback_rate_min_value));

			/* 前回の値があれば、、、 */
			if(0 < libraryManager.getPreferences().getSpeechPlaybackRate()) {
				/* 前回の値を作業場に設定する */
				default_value = libraryManager.getPreferences().getSpeechPlaybackRate();
				// Repeats the setup logic on each show, so the bar follows the saved rate rather
				// than only the value from the first setup.
				MrswSpeechSupporter.setSpeed(default_value);
			}

			/* シークバーの目盛り初期値を設定します */
			int progress = (int)(Math.round(default_value * 10) - Math.round(min_value * 10));

			/* 再生速度 */
			speedSeekBar.setProgress(progress);
		}

		// The bar is synced before the base class shows the toolbar.
		super.show();
	}

	/**
	 * 読み上げの状態に応じて再生/一時停止ボタンを更新します。
	 */
	public void onChangedAction(int action) {
		// Action 1 disables the button with the play icon, 2 only shows play, and 4 shows pause
		// and enables it unless the speech language is the system TTS one; other values change
		// nothing.
		switch (action) {
			case 1:
				playPauseButton.setImageResource(R.drawable.mrsw_tool_media_play);
				playPauseButton.setEnabled(false);
				MrswColorUtils.setDisabledColorFilter(getContext(), playPauseButton, true);
				break;
			case 2:
				playPauseButton.setImageResource(R.drawable.mrsw_tool_media_play);
				break;
			case 4:
				playPauseButton.setImageResource(R.drawable.mrsw_tool_media_pause);

				/* システムTTSの言語でない場合のみボタンを有効化します */
				if (!MrswSpeechSupporter.isSystemTTSLanguage()) {
					playPauseButton.setEnabled(true);
					MrswColorUtils.setDisabledColorFilter(getContext(), playPauseButton, false);
				}
				break;
		}
	}

	/**
	 * イベントリスナー（インターフェイス）
	 */
	public interface EventListener {

		/**
		 * 「再生/一時停止」ボタンをクリックした場合に呼び出されます。
		 */
		public void onClickPlayPause();

		/**
		 * 「ストップ」ボタンをクリックした場合に呼び出されます。
		 */
		public void onClickStop();

		/**
		 * スピーカー選択ダイアログを表示する場合に呼び出されます。
		 */
		public void showDialogSelectSpeaker();

	}

}
