/*
 * Presents audio playback controls for the main player and keeps them in step with a playback
 * service: play, pause, seek, replay, back-skip, repeat and rate actions are forwarded to the
 * EventListener, while the play or pause display changes only when setStateSoundController
 * receives an Intent carrying state, duration, position and rate range. The current position is
 * held in positionMillis and in the current chronometer's base, set as now minus positionMillis,
 * and each chronometer tick copies the elapsed seconds into the position seek bar. Both seek bars
 * request a pause while dragged and a resume on release if playback was running. initialize must
 * be called first, because it sets listener2 and creates the views the other methods use.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.library.MrswServiceAudioController;
import jp.co.dalvozo.library.R;

/**
 * 「MAIN PLAYER」にて音声再生を行う際に表示されるツールバーです。
 */
public class MainToolbarAudio extends BaseToolbarMain {

	/* タグ */
	private static final String TAG8 = MainToolbarAudio.class.getSimpleName();

	/** 巻き戻し このボタンの有効化／無効化を切り替えることができます **/
	private ImageButton replayButton = null;

	/** アラフレに戻る このボタンの有効化／無効化を切り替えることができます **/
	private ImageButton backSkipButton = null;

	/** 再生/一時停止 このボタンの有効化／無効化を切り替えることができます **/
	private ImageButton playPauseButton = null;

	/** 再生時間のテキスト **/
	private Chronometer currentChronometer = null;

	/** 再生時間のシークバー 有効化／無効化を切り替えることができます **/
	private SeekBar playPositionSeekBar = null;

	/** トータル再生時間のテキスト **/
	private Chronometer totalChronometer = null;

	/** 繰り返し **/
	private ImageButton repeatButton = null;

	/** 再生速度のシークバー **/
	private SeekBar playbackRateSeekBar = null;

	/** 最小再生速度（テキスト） **/
	private TextView playbackRateMinText = null;

	/** 最大再生速度（テキスト） **/
	private TextView playbackRateMaxText = null;

	/**
	 * サウンドのステート
	 * このステートは以下のメソッドにて変更することができます
	 * 		{@link #setStateSoundController(Intent)}
	 */
	private MrswServiceAudioController.SoundControllerState soundState = MrswServiceAudioController.SoundControllerState.Stopped;

	/** 再生速度（最小値） **/
	private int rateMinValue = 0;

	/** 再生速度（最大値） **/
	private int rateMaxValue = 0;

	/** 今の再生位置 **/
	private int positionMillis = 0;

	/** イベントリスナー **/
	private EventListener listener2 = null;

	public MainToolbarAudio(Context context) {
		super(context);

		type = 0;
	}

	/**
	 * ビューを構成します。
	 */
	private void setupViews() {
		long delayed = 0;

		// Views are created only on the first call; later calls only reset the delay with 0.
		if (toolbarView == null) {
			inflateToolbar(R.layout.mrsw_toolbar_audio);

			/* 繰り返し */
			repeatButton = (ImageButton) optionalLayout.findViewById(R.id.mrsw_button_repeat);
			MrswColorUtils.setPrimaryColorFilter(getContext(), repeatButton);
			repeatButton.setOnClickListener(this);

			/* 再生速度の設定 */
			playbackRateSeekBar = (SeekBar) optionalLayout.findViewById(R.id.mrsw_seekbar_playback_rate);
			// Stays disabled until setStateSoundController receives a non-zero maximum rate, which
			// also sets its range.
			playbackRateSeekBar.setEnabled(false);
			playbackRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				// Remembers, for the length of one drag, whether playback was running when the
				// drag began.
				boolean wasPlaying = false;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags show the rate toast while moving; programmatic setProgress
					// calls stay silent.
					if (fromUser) {
						updatePlaybackRateLabel(progress, false);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (soundState.isPlaying()) {
						wasPlaying = true; /* 再生中だったことを記録する */
						// Only asks the listener to pause; the display follows once
						// setStateSoundController reports the paused state.
						setStatePausedSoundController(true); /* 一時停止状態にする */
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The rate is saved and sent only on release, not on every move.
					updatePlaybackRateLabel(seekBar.getProgress(), true);

					if (wasPlaying) {
						setStatePlayingSoundController(true); /* 再生状態に戻す */
					}

					wasPlaying = false; /* 記録をクリアする */
				}

				private void updatePlaybackRateLabel(int progress, boolean apply) {
					// Progress is an offset from rateMinValue in the tenfold units set in
					// setStateSoundController; with a range of 0.5 to 2.0, rateMinValue is 5 and
					// progress 5 gives the value 10 handed to convertValueToRate.
					float rate = MrswMathUtils.convertValueToRate(rateMinValue + progress);

					if (apply) {
						/* 設定を確定します。 */
						libraryManager.getPreferences().setAudioPlaybackRate(rate);
						listener2.onPlaybackRateChanged(rate);
					}

					String message = getResources().getString(R.string.mrsw_media_message_format_playback_rate, rate);
					BaseToolbar.showToast(getContext(), message);
				}

			});

			/* 最小・最大再生速度 */
			playbackRateMinText = (TextView) optionalLayout.findViewById(R.id.mrsw_text_playback_rate_min);
			playbackRateMaxText = (TextView) optionalLayout.findViewById(R.id.mrsw_text_playback_rate_max);

			/* 巻き戻し */
			replayButton = (ImageButton) mainLayout.findViewById(R.id.mrsw_button_replay);
			MrswColorUtils.setPrimaryColorFilter(getContext(), replayButton);
			replayButton.setOnClickListener(this);

			/* アラフレに戻る */
			backSkipButton = (ImageButton) mainLayout.findViewById(R.id.mrsw_button_back_skip);
			MrswColorUtils.setPrimaryColorFilter(getContext(), backSkipButton);
			backSkipButton.setOnClickListener(this);

			/* 再生/一時停止 */
			playPauseButton = (ImageButton) mainLayout.findViewById(R.id.mrsw_button_play_pause);
			MrswColorUtils.setPrimaryColorFilter(getContext(), playPauseButton);
			playPauseButton.setOnClickListener(this);

			/* 再生時間 */
			currentChronometer = (Chronometer) mainLayout.findViewById(R.id.mrsw_chronometer_current);
			currentChronometer.setClickable(false);
			currentChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

				@Override
				public void onChronometerTick(Chronometer chronometer) {
					// Elapsed time since the base is the playback position, because each base is
					// set to now minus positionMillis; it is converted to seconds to match the
					// bar, whose maximum is the duration in seconds.
					final int progress = MrswMathUtils.convertMilliSecondToSecond((int)(SystemClock.elapsedRealtime() - chronometer.getBase()));

					playPositionSeekBar.setProgress(progress);
				}

			});

			playPositionSeekBar = (SeekBar) mainLayout.findViewById(R.id.mrsw_seekbar_play_position);
			// Disabled until setEnabledSoundController(true) runs on the playing path.
			playPositionSeekBar.setEnabled(false);
			playPositionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				boolean wasPlaying = false;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// While paused, the chronometer base is moved with the thumb so the time label
					// follows the drag.
					if (fromUser && soundState.isPaused()) {
						/* シークさせるためにタイマーをリセットします（一時停止中のみ） */
						positionMillis = MrswMathUtils.convertSecondToMilliSecond(progress);
						currentChronometer.setBase(SystemClock.elapsedRealtime() - positionMillis);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					if (soundState.isPlaying()) {
						wasPlaying = true; /* 再生中だったことを記録する */
						setStatePausedSoundController(true); /* 一時停止状態にする */
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The released thumb position becomes positionMillis, which onPlay receives
					// when playback resumes.
					positionMillis = MrswMathUtils.convertSecondToMilliSecond(seekBar.getProgress());

					// A drag that began during playback restarts it from the new position through
					// onPlay; otherwise only the position change is reported with the current
					// state.
					if (wasPlaying) {
						setStatePlayingSoundController(true); /* 再生状態に戻す */
					} else {
						listener2.onPositionChanged(positionMillis, soundState);
					}

					wasPlaying = false; /* 記録をクリアする */
				}

			});

			/* トータル再生時間 */
			totalChronometer = (Chronometer) mainLayout.findViewById(R.id.mrsw_chronometer_total);
			totalChronometer.setClickable(false);

			/* コントローラの状態を定義します */
			setEnabledSoundController(false);

			// 繰り返し再生設定
			boolean isLooping = libraryManager.getPreferences().isLoopingAudio();
			MrswColorUtils.setColorFilter(getContext(), repeatButton, isLooping);

			delayed = libraryManager.TIME_SHORT;
		}

		resetDelayed(delayed);
	}

	/**
	 * サウンドの状態を 一時停止 に変更します。
	 * @param requester ユーザ操作としてサービスに依頼する場合は true、画面のみ更新する場合は false
	 */
	private void setStatePausedSoundController(boolean requester) {

		// With true only the listener is asked; with false, the path setStateSoundController
		// takes, the chronometer is frozen at positionMillis and the button shows play.
		if (requester) {
			// ユーザ操作はサービスに依頼します。
			listener2.onPause();
		} else {
			if (currentChronometer != null) {
				// Re-basing before stop makes the frozen label show positionMillis.
				currentChronometer.setBase(SystemClock.elapsedRealtime() - positionMillis);
				currentChronometer.stop();
			}

			if (playPauseButton != null) {
				playPauseButton.setImageResource(R.drawable.mrsw_tool_media_play);
				playPauseButton.setContentDescription(getResources().getText(R.string.mrsw_content_description_play));
			}
		}
	}

	/**
	 * サウンドの状態を 再生 に変更します。
	 * @param requester ユーザ操作としてサービスに依頼する場合は true、画面のみ更新する場合は false
	 */
	private void setStatePlayingSoundController(boolean requester) {

		if (requester) {
			// ユーザ操作はサービスに依頼します。
			listener2.onPlay(positionMillis);

		} else {

			if (currentChronometer != null) {
				currentChronometer.setBase(SystemClock.elapsedRealtime() - positionMillis);
				currentChronometer.start();
			}

			if (playPauseButton != null) {
				playPauseButton.setImageResource(R.drawable.mrsw_tool_media_pause);
				playPauseButton.setContentDescription(getResources().getText(R.string.mrsw_content_description_pause));
			}
		}

		/* コントローラの状態を定義します */
		setEnabledSoundController(true);
	}

	/**
	 * サウンドの状態を 停止 に変更します。
	 * @param requester ユーザ操作としてサービスに依頼する場合は true、画面のみ更新する場合は false
	 */
	private void setStateStoppedSoundController(boolean requester) {

		if (requester) {
			// ユーザ操作はサービスに依頼します。
			listener2.onStop();
		} else {
			if (currentChronometer != null) {
				// A base of now shows zero elapsed time.
				currentChronometer.setBase(SystemClock.elapsedRealtime());
				currentChronometer.stop();
			}

			if (playPauseButton != null) {
				playPauseButton.setImageResource(R.drawable.mrsw_tool_media_play);
				playPauseButton.setContentDescription(getResources().getText(R.string.mrsw_content_description_play));
			}
		}
	}

	/**
	 * このツールバーを初期化します。
	 * <p>
	 * @param animation
	 * @param eventListener エベントリスナー
	 */
	public void initialize(boolean animation, EventListener eventListener) {
		// listener2 is set before setupViews because the seek bar and click handlers call it
		// without a null check.
		this.listener2 = eventListener;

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

		if (id == R.id.mrsw_button_replay) {
			// Locks on the toolbar while positionMillis and the chronometer are reset for the
			// replay.
			synchronized (this) {
				boolean wasPlaying = false;

				/* 巻き戻しボタン（再設定後の自動再生用） */
				if (soundState.isPlaying()) {
					positionMillis = MrswMathUtils.convertSecondToMilliSecond(playPositionSeekBar.getProgress());
					wasPlaying = true;
					setStatePausedSoundController(true); /* 一時停止状態にする */
				}

				/* 巻戻る（秒数）を引きます */
				int replaySec = libraryManager.getPreferences().getAudioReplaySec();
				// Steps back replaySec seconds and clamps at the start: progress 12 with replaySec
				// 5 gives 7, progress 3 gives 0, which is then passed to
				// convertSecondToMilliSecond.
				positionMillis = MrswMathUtils.convertSecondToMilliSecond(playPositionSeekBar.getProgress() >= replaySec ? playPositionSeekBar.getProgress() - replaySec : 0);

				currentChronometer.setBase(SystemClock.elapsedRealtime() - positionMillis);

				// If playback was running, the pause request above is followed by a play request
				// from the new position; otherwise only the position is reported.
				if (wasPlaying) {
					setStatePlayingSoundController(true);
				} else {
					listener2.onPositionChanged(positionMillis, soundState);
				}
			}
		} else if (id == R.id.mrsw_button_back_skip) {
			// Back-skip resets the position and the label to zero before notifying the listener.
			positionMillis = 0;
			currentChronometer.setBase(SystemClock.elapsedRealtime());
			listener2.onClickBackSkip();
		} else if (id == R.id.mrsw_button_play_pause) {

			// The content description, set by the state setters on their display path, tells
			// whether the next action is play or pause.
			if (v.getContentDescription().equals(getResources().getText(R.string.mrsw_content_description_play))) {
				setStatePlayingSoundController(true);
			} else {
				setStatePausedSoundController(true);
			}
		} else if (id == R.id.mrsw_button_optional) {
			toggleOptional();
		} else if (id == R.id.mrsw_button_repeat) {// 繰り返し再生が設定されているかチェックする
			// Inverts the saved looping flag, then updates the tint, saves the flag and notifies
			// the listener, in that order.
			boolean isLooping = !libraryManager.getPreferences().isLoopingAudio();

			// UIへ反映結果を表示する
			MrswColorUtils.setColorFilter(getContext(), repeatButton, isLooping);

			// 繰り返し再生設定を保存する
			libraryManager.getPreferences().setAudioIsLooping(isLooping);

			// コントローラに結果を通知する
			listener2.onClickRepeat(isLooping);
		}
	}

	/**
	 * サウンドコントローラの利用有無を変更します。
	 * <p>
	 * @param enabled
	 */
	public void setEnabledSoundController(boolean enabled) {
		// Uses fields assigned only in setupViews, so it must not run before initialize.
		playPositionSeekBar.setEnabled(enabled);
		replayButton.setEnabled(enabled);
		backSkipButton.setEnabled(enabled);
		playPauseButton.setEnabled(enabled);
	}

	/**
	 * サウンド情報を画面に反映します。
	 * <p>
	 * @param intent ブロードキャストレシーバーから受け取るインテントです。
	 */
	public void setStateSoundController(Intent intent) {
		// Stores the reported state, which the final branch uses to choose the display path.
		soundState = (MrswServiceAudioController.SoundControllerState) intent.getSerializableExtra("extra.STATE");

		/*
		 * 再生速度の設定
		 */

		float minRate = intent.getFloatExtra("extra.MIN_PLAYBACK_RATE", 0);
		float maxRate = intent.getFloatExtra("extra.MAX_PLAYBACK_RATE", 0);

		/* 再生速度の範囲が未設定で、最大値が得られた場合に設定します */
		if (!playbackRateSeekBar.isEnabled() && maxRate != 0) {
			playbackRateMinText.setText(String.format("%s", minRate));
			playbackRateMaxText.setText(String.format("%s", maxRate));

			// Rates are scaled by ten and truncated, so a range of 0.5 to 2.0 gives 5 and 20 and a
			// bar maximum of 15.
			rateMinValue = (int) (minRate * 10);
			rateMaxValue = (int) (maxRate * 10);

			playbackRateSeekBar.setMax(rateMaxValue - rateMinValue);
			int defaultValue = MrswMathUtils.convertRateToValue(libraryManager.getPreferences().getAudioPlaybackRate());

			// The saved preference rate, converted to the same scaled units, is placed as its
			// offset from rateMinValue.
			playbackRateSeekBar.setProgress(defaultValue - rateMinValue);
			playbackRateSeekBar.setEnabled(true);
		}

		/* 再生時間 */
		int duration = intent.getIntExtra("extra.DURATION", 0);

		// A duration of 0 or less, including a missing extra, leaves the total time, bar range and
		// position unchanged.
		if (duration > 0) {
			// A base of now minus the duration makes the stopped total chronometer display the
			// duration.
			totalChronometer.setBase(SystemClock.elapsedRealtime() - duration);
			playPositionSeekBar.setMax(MrswMathUtils.convertMilliSecondToSecond(duration));

			positionMillis = intent.getIntExtra("extra.POSITION", 0);
			currentChronometer.setBase(SystemClock.elapsedRealtime() - positionMillis);
		}

		/* サウンドの状態を定義します */
		if (soundState.isPlaying()) {
			setStatePlayingSoundController(false);
		} else if (soundState.isPaused()) {
			setStatePausedSoundController(false);
		} else if (soundState.isStopped()) {
			setStateStoppedSoundController(false);
		}
	}

	/**
	 * イベントリスナー（インターフェイス）
	 */
	public interface EventListener {

		/**
		 * 「はじめから再生」ボタンをクリックした場合に呼び出されます。
		 */
		public void onClickBackSkip();

		/**
		 * 「一時停止」ボタンをクリックした場合に呼び出されます。
		 */
		public void onPause();

		/**
		 * 「再生」ボタンをクリックした場合に呼び出されます。
		 * @param positionMillis 再生位置です。
		 */
		public void onPlay(int positionMillis);

		/**
		 * 再生速度を変更した場合に呼び出されます。
		 * @param rate 再生速度です。
		 */
		public void onPlaybackRateChanged(float rate);

		/**
		 * 「ストップ」ボタンをクリックした場合に呼び出されます。
		 */
		public void onStop();

		/**
		 * 音声オブジェクトの再生位置を変更した場合に呼び出されます。
		 * @param positionMillis 変更後の再生位置です。
		 * @param state 変更後の再生状態です。
		 */
		public void onPositionChanged(int positionMillis, MrswServiceAudioController.SoundControllerState state);

		/**
		 * 「リピート」ボタンをクリックした場合に呼び出されます。
		 * @param enabled 繰り返し再生が有効の場合（true）です。
		 */
		public void onClickRepeat(boolean enabled);

	}

}
