/*
 * Base class for speech engines that read document text sentence by sentence on a background
 * thread and track how far the audio has got. play stores the range and starts playbackRunnable.
 * That loop asks MrswMeCLSupporter for readable text up to the next period mark, hands each
 * segment to the subclass's speakSegment, and picks its next step from the result code. The
 * volatile flags paused, stopped and speedChanged are shared between the caller's thread and that
 * playback thread. Play, pause, stop and position callbacks run on the Handler created with the
 * engine, while onUpdateRange is called from the playback thread.
 */
package jp.co.dalvozo.viewer.functions.speech;

import android.content.Context;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;

import jp.co.dalvozo.library.R;
import jp.co.dalvozo.mecl.MrswMeCLSupporter;

abstract class SpeechEngine {
	private static final String className = SpeechEngine.class.getSimpleName();

	/**
	 * Status codes; play stops at once when initPeriodMark returns anything other than SUCCESS.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR_LIBRARY_LINK = -1;
	public static final int ERROR_LICENSE = -2;
	public static final int ERROR_RESOURCE_READ = -3;
	public static final int ERROR_FILE_WRITE = -4;
	public static final int ERROR_LOAD = -5;

	String languageCode;
	SpeechEngineCallback callback = null;
	/**
	 * Defaults until the setters run; setSpeed compares against speed to detect a change.
	 */
	double speed = 1.0;
	double pitch = 1.0;
	double volume = 1.0;
	/**
	 * Pause passed to speakSegment after each full segment; setEndPause clamps it to 0..5000.
	 */
	int endPause = 800;
	int commaPause = 300;
	AudioTrack audioTrack = null;

	/**
	 * stopped stays true until notifyStop resets it, and play refuses to start in the meantime.
	 */
	private boolean playing = false;
	protected volatile boolean paused = false;
	protected volatile boolean stopped = false;
	protected volatile boolean speedChanged = false;

	/**
	 * Sentence delimiter searched for by findText; set by initPeriodMark.
	 */
	private String periodMark = null;
	
	private int startPosition = -1;
	private int endPosition = -1;
	/**
	 * When true, reading is capped at endPosition and periodic position updates are not started.
	 */
	private boolean limited = false;
	/**
	 * Start of the highlighted text; it moves only when a new segment ends beyond lastCharPos.
	 */
	private int highlightStart = -1;
	private int lastCharPos = -1;
	private int currentTextPos = -1;
	private int currentTextLength = -1;
	/**
	 * AudioTrack head position when the current segment began, used to measure how much of that
	 * segment has played.
	 */
	private int playbackHeadStart = -1;
	protected int duration = -1;
	private SpeechListener listener = null;
	/**
	 * Created with the engine, so posted callbacks run on the constructing thread's Looper, which
	 * must exist.
	 */
	private Handler handler = new Handler();
	private Thread thread = null;

	SpeechEngine(SpeechEngineCallback callback) {
		this.callback = callback;
	}

	/**
	 * The loop treats the result as: 0 advance, 1 retry with a shorter piece, 2 enter or continue
	 * fragment mode, anything else end playback.
	 */
	abstract int speakSegment(String segment, int pause);
	
	abstract boolean isDictionaryAvailable(Context context);
	
	abstract String[] getDictionaryDirectories();
	
	abstract String[] getDictionaryFileNames();

	public double getMaxSpeed() {
		return 4.0;
	}

	public double getMinSpeed() {
		return 0.5;
	}

	abstract void setSpeaker(int index);

	/**
	 * Body of the playback thread. The inner loop prepares one segment and speaks it; a result
	 * that keeps playing breaks back to the outer loop with readPosition moved on. A null segment,
	 * a stop or an ending result instead falls through to stopping the AudioTrack and posting
	 * notifyStop.
	 */
	private final Runnable playbackRunnable = new Runnable() {
		@Override
		public void run() {

			// Flushing before play keeps audio left from a previous run from being replayed.
			if (audioTrack != null) {
				audioTrack.flush();
				audioTrack.play();
			}
			
			int readPosition = startPosition;
			int segmentEnd = 0;
			int[] range = new int[2];
			int nextPosition = -1;
			boolean fragmenting = false;
			int[] readLength = new int[1];
			boolean isFirstText = true;
			boolean waiting = false;

			while (true) {
				int textLength = 0;
				String segment = null;

				while (true) {
					prepare: {
						// Preparation runs only while the position is valid and, in limited mode,
						// the next position has not passed endPosition; otherwise segment stays
						// null and playback ends.
						if ((!limited || nextPosition <= endPosition) && readPosition >= 0) {
							int followingPosition;

							if (waiting) {
								// shorten the segment by about half its length
								int fragmentLength = (segmentEnd - readPosition) / 2 / 2 * 2;
								if (fragmentLength < 2) {
									fragmentLength = 2;
								}
								segmentEnd = followingPosition = segmentEnd - fragmentLength;
							} else {
								range[0] = -1;
								range[1] = -1;
								nextPosition = -1;

								if (callback != null) {
									// findText returns the start of the following sentence and
									// fills range with the bounds of the current one.
									nextPosition = MrswMeCLSupporter.getInstance().findText(periodMark, readPosition, range);

									String paragraphText = MrswMeCLSupporter.getInstance().getReadableText(readPosition, range[1], isFirstText, null);

									// An unreadable paragraph is skipped by jumping to the next
									// sentence and retrying.
									if (paragraphText == null) {
										readPosition = nextPosition;
										continue;
									}

									int len = paragraphText.length();

									// Converts the readable length back to a document position; -1
									// leaves segment null, which ends playback.
									segmentEnd = MrswMeCLSupporter.getInstance().getCharPos(readPosition, len);
									if (segmentEnd == -1) {
										break prepare;
									}

									if (lastCharPos < segmentEnd) {
										highlightStart = readPosition;
									}

									notifyRange(highlightStart, segmentEnd);

									// When the text lacks the period mark, the end is pushed two
									// positions further, the same step used for endPosition and
									// followingPosition.
									if (!paragraphText.contains(periodMark)) {
										segmentEnd += 2;
									}
								}

								if (limited) {
									if (segmentEnd < 0 || segmentEnd > endPosition) {
										segmentEnd = endPosition;
									}
								}

								// This end condition applies only when limitPosition is
								// non-negative.
								if (limitPosition >= 0) {
									if (segmentEnd >= limitPosition) {
										break prepare;
									}
								}

								followingPosition = nextPosition;
							}

							segment = null;

							if (!fragmenting) {
								range[0] = readPosition;
								range[1] = segmentEnd;

								if (readPosition != range[0]) {
									isFirstText = true;
								}

								// Forces the next read to start at least two positions past this
								// segment, so the loop advances.
								if (followingPosition >= 0 && followingPosition < range[1] + 2) {
									followingPosition = range[1] + 2;
								}

								if (callback != null) {
									segment = MrswMeCLSupporter.getInstance().getReadableText(range[0], range[1], isFirstText, readLength);
								}

								// readLength is filled by getReadableText above and becomes the
								// length used for position estimates.
								textLength = readLength[0];
								nextPosition = followingPosition;
							} else {
								if (callback != null) {
									segment = MrswMeCLSupporter.getInstance().getReadableText(readPosition, segmentEnd, isFirstText, null);
								}

								textLength = (segment != null) ? segment.length() : 0;
								nextPosition = followingPosition;
							}

							lastCharPos = segmentEnd;

							// Empty text is skipped without speaking, and isFirstText is cleared
							// so later reads are not treated as the first.
							if (TextUtils.isEmpty(segment)) {
								readPosition = nextPosition;
								isFirstText = false;
								continue;
							}

							isFirstText = false;
						}
					}

					if (segment != null) {
						currentTextPos = readPosition;
						currentTextLength = textLength;

						if (audioTrack != null) {
							// Snapshot of the head, so getPlayingPosition counts only the frames
							// played for this segment.
							playbackHeadStart = audioTrack.getPlaybackHeadPosition();
						}

						// Marks the duration as unknown; until one is known, position estimates
						// fall back to currentTextPos - 2.
						duration = -1;

						// Shortened pieces get no trailing pause.
						int pause = (waiting) ? 0 : endPause;
						int result = speakSegment(segment, pause);

						if (!stopped) {
							// setSpeed raised this flag; the loop restarts at the estimated
							// position so the new speed applies from there.
							if (speedChanged) {
								// restart from the position reached so far
								nextPosition = getPlayingPosition();
								waiting = false;
								fragmenting = false;
								isFirstText = true;
								startPosition = nextPosition;
								readPosition = nextPosition;
								break;
							}

							boolean loop;

							switch (result) {
							case 0:
								loop = true;
								waiting = false;
								fragmenting = false;
								break;
							case 1:
								// Result 1 keeps readPosition and sets waiting, so the next pass
								// halves the remaining span instead of reading a new sentence.
								waiting = true;
								nextPosition = readPosition;
								loop = true;
								isFirstText = true;
								break;
							case 2:
								// Result 2 switches to fragment mode and re-reads the same
								// position the first time; on later times it advances to the
								// following position.
								if (!fragmenting) {
									fragmenting = true;
									isFirstText = true;
								} else {
									readPosition = nextPosition;
								}
								nextPosition = readPosition;
								loop = true;
								break;
							default:
								loop = false;
								break;
							}

							if (loop) {
								startPosition = nextPosition;
								readPosition = nextPosition;
								break;
							}
						}
					}

					// Reached on a stop, an ending result or when no segment could be prepared;
					// notifyStop then runs on the handler thread.
					if (audioTrack != null) {
						audioTrack.flush();
						audioTrack.stop();
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyStop();
						}
					});
					return;
				}
			}
		}
	};

	private void notifyRange(int highlightStart, int lastCharPos) {
		if (listener != null) {
			listener.onUpdateRange(highlightStart, lastCharPos);
		}
	}
	
	/**
	 * With removePending false, a queued update still runs once but does not repost itself, since
	 * updatingPosition is already false.
	 */
	private void stopPositionUpdates(boolean removePending) {
		updatingPosition = false;

		if (removePending) {
			handler.removeCallbacks(positionUpdater);
		}
	}
	
	/**
	 * Until the head moves for the current segment, the end of the last prepared segment is
	 * reported; after that the audio-based estimate is used, and negative results are skipped.
	 */
	private void updateTextPosition() {
		if (listener != null) {
			if (audioTrack != null && audioTrack.getPlaybackHeadPosition() != playbackHeadStart) {
				int pos = getPlayingPosition();

				if (pos >= 0) {
					listener.onUpdateTextPosition(pos);
				}
			} else {
				listener.onUpdateTextPosition(lastCharPos);
			}
		}
	}
	
	private boolean updatingPosition = false;
	
	/**
	 * Repeats every 200 ms on the handler thread while updatingPosition stays true.
	 */
	private Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			updateTextPosition();
			if (updatingPosition) {
				handler.postDelayed(positionUpdater, 200);
			}
		}
	};
	
	private void startPositionUpdates() {
		updatingPosition = true;
		// Removing first keeps only one update chain alive when play is resumed several times.
		handler.removeCallbacks(positionUpdater);
		handler.post(positionUpdater);
	}
	
	private void notifyPlay() {
		if (!limited) {
			startPositionUpdates();
		}
		
		if (listener != null) {
			listener.onPlay();
		}
	}
	
	private void notifyPause() {
		stopPositionUpdates(false);
		
		if (listener != null) {
			listener.onPause();
		}
	}
	
	/**
	 * Clears every flag, including stopped, so play can start a new run afterwards.
	 */
	private void notifyStop() {		
		stopPositionUpdates(true);
		
		resetState();

		if (listener != null) {
			listener.onStop();
		}
	}
	
	private void resetState() {
		highlightStart = -1;
		lastCharPos = -1;
		playbackHeadStart = -1;
		duration = -1;
		playing = false;
		paused = false;
		stopped = false;
	}
	
	private boolean isUnlimited() {
		return !limited;
	}
	
	/**
	 * Releases the AudioTrack and drops the thread reference without waiting for the thread to
	 * finish.
	 */
	void release() {
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}

		thread = null;
	}
	
	abstract SpeechEngineComponents.SpeakerComponents[] getSpeakers();
	
	int initPeriodMark(Context context) {
		// Thai text is split at spaces; other languages use the localized period mark.
		if (languageCode.equals("th")) {
			periodMark = " ";
		} else {
			periodMark = context.getString(R.string.mrsw_speech_common_period_mark);
		}

		return SUCCESS;
	}
	
	void setPitch(double pitch) {
		this.pitch = pitch;
	}
	
	/**
	 * Clamped to 0..5000; for example 7000 becomes 5000 and -20 becomes 0.
	 */
	void setEndPause(int endPause) {
		this.endPause = endPause;
	
		if (this.endPause < 0) {
			this.endPause = 0;
		} else if (this.endPause > 5000) {
			this.endPause = 5000;
		}
	}
	
	/**
	 * Also resets the playback state, so a listener attached mid-play sees the engine as idle.
	 */
	void setListener(SpeechListener listener) {
		this.listener = listener;
		resetState();
	}
	
	/**
	 * Only a real change sets speedChanged. In unlimited mode an active playback is paused and
	 * notified, and the playback loop restarts from the reached position after the current
	 * segment.
	 */
	void setSpeed(double speed) {
		if (this.speed != speed) {
			this.speed = speed;

			speedChanged = true;

			if (isUnlimited()) {
				if (playing && !paused) {
					paused = true;
					notifyPause();
				}
			}
		}
	}
	
	void setCommaPause(int commaPause) {
		this.commaPause = commaPause;
	}
		
	void setVolume(double volume) {
		this.volume = volume;
	}

	/**
	 * Without a known duration, returns currentTextPos - 2, or -1 if that comes before
	 * startPosition. Otherwise elapsed ms are the frames played since the segment began, at 16000
	 * per second, plus 100 ms, scaled over the segment length. Example: 8000 frames give 600 ms;
	 * with duration 1200 and 10 characters that is 5, passed to getCharPos from currentTextPos. A
	 * duration of 0 returns currentTextPos.
	 */
	public int getPlayingPosition() {
		if (duration < 0) {
			int charCount = currentTextPos - 2;
			
			if (charCount < startPosition) {
				charCount = -1;
			}
			
			return charCount;
		}
		
		long d = 0;
		
		if (audioTrack != null && playbackHeadStart != -1) {
			d = (audioTrack.getPlaybackHeadPosition() - playbackHeadStart) * 1000 / 16000 + 100;
		}

		if (d < 0) {
			d = 0;
		}

		int charCount = 0;
		
		if (duration > 0) {
			if (d < duration) {
				charCount = (int) (d * currentTextLength / duration);
			} else {
				charCount = currentTextLength;
			}
		}
		
		int pos = currentTextPos;
		
		if (charCount > 0 && callback != null) {
			pos = MrswMeCLSupporter.getInstance().getCharPos(currentTextPos, charCount);
		}

		return pos;
	}
	
	public double getSpeed() {
		return speed;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean isPlaying() {
		return playing && !paused;
	}
	
	public void pause() {
		if (!stopped && playing) {
			paused = true;
			notifyPause();
		}
	}
	
	private int limitPosition = -1;
	
	/**
	 * A pending stop blocks a new play until notifyStop resets it; when already playing, only a
	 * paused run is resumed. endPosition is stored two positions beyond the given end.
	 */
	public void play(Context context, int startPosition, int endPosition, boolean limited) {
		if (stopped) {
			return;
		}

		if (playing) {
			if (paused) {
				paused = false;
				notifyPlay();
			}
			return;
		}

		if (initPeriodMark(context) != SUCCESS) {
			notifyStop();
			return;
		}
		
		this.startPosition = startPosition;
		this.endPosition = endPosition + 2;
		this.limited = limited;
		currentTextPos = startPosition;
		playing = true;
		paused = false;

		notifyPlay();

		thread = new Thread(playbackRunnable);
		thread.start();
	}
	
	/**
	 * Only marks the run stopped and notifies pause; the playback thread notices after the current
	 * segment and then posts notifyStop.
	 */
	public void stop() {
		if (!stopped && playing) {
			stopped = true;
			notifyPause();
		}
	}
}
