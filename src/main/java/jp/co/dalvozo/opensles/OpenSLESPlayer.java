/*
 * Plays a file through native code addressed by opaque handles: all instances share one engine,
 * counted in engineRefCount, and each instance owns one native player made from it. Public methods
 * are synchronized, forward to static natives with the player handle, and do nothing or return
 * defaults when the handle is 0. The native side calls the public on* methods, which setCallback
 * registers; these re-post to the Handler's thread and call the matching native method with the
 * current handle. Use setDataSource, prepare, then start.
 */
package jp.co.dalvozo.opensles;

import android.os.Build;
import android.os.Handler;

@SuppressWarnings("JniMissingFunction")
public class OpenSLESPlayer implements IMediaPlayer {
	/**
	 * Shared native engine; 0 means none exists and the next constructor creates it.
	 */
	private static long engineHandle = 0;
	/**
	 * Live instances holding the engine; release frees the engine once this drops to 0 or below.
	 */
	private static int engineRefCount = 0;

	static {
		// A load failure is swallowed, so the class still loads and the first native call then
		// throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("mecl");
		} catch (UnsatisfiedLinkError e) {
			// do nothing
		}
	}

	private static native long createEngine(int sdkVersion);

	private static native long createPlayer(long engineHandle);

	private static native int getDuration(long playerHandle);

	private static native int getMaxPlaybackRate(long playerHandle);

	private static native int getMinPlaybackRate(long playerHandle);

	private static native int getPlaybackRate(long playerHandle);

	private static native boolean getPlaying(long playerHandle);

	private static native int getPosition(long playerHandle);

	private static native void onBufferQueuePlayerBufferQueueCallback(long handle);

	private static native void onURIPlayerBufferQueueCallback(long handle);

	private static native void onURIPlayerPlayCallback(long handle, int event);

	private static native void onURIPlayerPrefetchCallback(long handle, int status);

	private static native void releaseEngine(long engineHandle);

	private static native void releasePlayer(long playerHandle);

	private static native void setCallback(long playerHandle, OpenSLESPlayer player);

	private static native void setDataSource(long playerHandle, String path);

	private static native void setPlaybackRate(long playerHandle, int rate);

	private static native void setPlaying(long playerHandle, boolean playing);

	private static native void setPosition(long playerHandle, int position);

	/**
	 * Created on the constructing thread, so native callbacks are replayed on that thread's
	 * looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Native player owned by this instance; stop and reset replace it, and release sets it to 0
	 * for good.
	 */
	private long playerHandle = 0;
	/**
	 * True while this instance holds one count in engineRefCount.
	 */
	private boolean holdsEngineRef = false;
	/**
	 * File URL handed to the native player by prepare; while non-null, setDataSource throws until
	 * reset or release clears it.
	 */
	private String dataSource = null;
	/**
	 * Rate in thousandths, e.g. 1.25 is kept as 1250; reapplied on every prefetch callback.
	 */
	private int playbackRateMillis = 1000;
	/**
	 * Set after completion and cleared by prepare; while set, seekTo also saves its target for
	 * start.
	 */
	private boolean seekDeferred = false;
	private int pendingSeek = -1;
	private OnCompletionListener completionListener = null;
	private OnErrorListener errorListener = null;

	/**
	 * Resumes playback after a seek; onURIPlayerSeekCallback reschedules it so only the last of
	 * several close seeks fires.
	 */
	private final Runnable seekRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (OpenSLESPlayer.this) {
				if (playerHandle != 0) {
					setPlaying(playerHandle, true);
				}
			}
		}
	};

	public OpenSLESPlayer() {
		synchronized (this) {
			// The first instance, or the first after the engine was released, creates the engine
			// and restarts the count.
			if (engineHandle == 0) {
				engineHandle = createEngine(android.os.Build.VERSION.SDK_INT);
				engineRefCount = 0;
			}
			playerHandle = createPlayer(engineHandle);
			if (playerHandle != 0) {
				setCallback(playerHandle, this);
			}
			// Counted even when createPlayer returned 0, so release still has one count to give
			// back.
			++engineRefCount;
			holdsEngineRef = true;
		}
	}

	@Override
	public synchronized int getCurrentPosition() {
		return playerHandle != 0 ? getPosition(playerHandle) : 0;
	}

	@Override
	public synchronized int getDuration() {
		return playerHandle != 0 ? getDuration(playerHandle) : 0;
	}

	@Override
	public synchronized float getMaxPlaybackRate() {
		// Native rates are in thousandths: 1500 becomes 1.5, and without a player the default 1000
		// gives 1.0.
		return (playerHandle != 0 ? getMaxPlaybackRate(playerHandle) : 1000) / 1000f;
	}

	@Override
	public synchronized float getMinPlaybackRate() {
		return (playerHandle != 0 ? getMinPlaybackRate(playerHandle) : 1000) / 1000f;
	}

	@Override
	public synchronized float getPlaybackRate() {
		return (playerHandle != 0 ? getPlaybackRate(playerHandle) : 1000) / 1000f;
	}

	@Override
	public synchronized boolean isPlaying() {
		return (playerHandle != 0) && getPlaying(playerHandle);
	}

	// called from native methods
	@SuppressWarnings("unused")
	public void onBufferQueuePlayerBufferQueueCallback() {
		// Replayed on the Handler thread under the instance lock, and skipped if release has
		// cleared the handle by then; the URI callbacks below do the same.
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						onBufferQueuePlayerBufferQueueCallback(playerHandle);
					}
				}
			}
		});
	}

	// called from native methods
	@SuppressWarnings("unused")
	public void onCompletion() {
		// Delivered after 100 ms; setting seekDeferred means a seekTo made before the next prepare
		// is saved and reapplied by start.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					seekDeferred = true;
					pendingSeek = -1;

					if (completionListener != null) {
						completionListener.onCompletion(OpenSLESPlayer.this);
					}
				}
			}
		}, 100);
	}

	// called from native methods
	@SuppressWarnings("unused")
	public void onError(final int what, final int extra) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (errorListener != null) {
						errorListener.onError(OpenSLESPlayer.this, what, extra);
					}
				}
			}
		});
	}

	// called from native methods
	@SuppressWarnings("unused")
	public void onURIPlayerBufferQueueCallback() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						onURIPlayerBufferQueueCallback(playerHandle);
					}
				}
			}
		});
	}

	// called from native methods
	@SuppressWarnings("unused")
	public void onURIPlayerPlayCallback(final int event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						onURIPlayerPlayCallback(playerHandle, event);
					}
				}
			}
		});
	}

	// called from native methods
	@SuppressWarnings("unused")
	public void onURIPlayerPrefetchCallback(final int status) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenSLESPlayer.this) {
					if (playerHandle != 0) {
						// Reapplies the stored rate before the native prefetch handling, so a rate
						// set on an earlier native player carries over to the new one.
						setPlaybackRate(playerHandle, playbackRateMillis);
						onURIPlayerPrefetchCallback(playerHandle, status);
					}
				}
			}
		});
	}

	// called from native methods
	@SuppressWarnings("unused")
	public void onURIPlayerSeekCallback(int position, int length) {
		// Debounce: each seek callback pushes the resume 50 ms further, e.g. callbacks at 0 and 30
		// ms resume playback once at 80 ms, whether or not it was playing before.
		handler.removeCallbacks(seekRunnable);
		handler.postDelayed(seekRunnable, 50);
	}

	@Override
	public synchronized void pause() {
		if (playerHandle != 0) {
			setPlaying(playerHandle, false);
		}
	}

	@Override
	public synchronized void prepare() {
		if (playerHandle != 0) {
			// Only checked when a native player exists; without one, prepare does nothing.
			if (dataSource == null) {
				throw new IllegalStateException();
			}
			seekDeferred = false;
			setDataSource(playerHandle, dataSource);
		}
	}

	@Override
	public synchronized void release() {
		dataSource = null;

		// Each instance decrements the count only once, so a second call does not decrement it
		// again. The shared engine is freed once the count reaches zero.
		if (playerHandle != 0) {
			releasePlayer(playerHandle);
			playerHandle = 0;
		}

		if (holdsEngineRef) {
			holdsEngineRef = false;
			--engineRefCount;
		}

		if ((engineHandle != 0) && (engineRefCount <= 0)) {
			releaseEngine(engineHandle);
			engineHandle = 0;
		}
	}

	@Override
	public synchronized void reset() {
		dataSource = null;

		// Unlike stop, this also clears the data source, so setDataSource must be called again
		// before prepare.
		if ((playerHandle != 0) && (engineHandle != 0)) {
			releasePlayer(playerHandle);
			playerHandle = 0;

			playerHandle = createPlayer(engineHandle);
			if (playerHandle != 0) {
				setCallback(playerHandle, this);
			}
		}
	}

	@Override
	public synchronized void seekTo(int msec) {
		if (playerHandle != 0) {
			// After completion the target is also saved, because start applies it again before
			// playing.
			if (seekDeferred) {
				pendingSeek = msec;
			}
			setPosition(playerHandle, msec);
		}
	}

	@Override
	public synchronized void setDataSource(String path) {
		if (dataSource != null) {
			throw new IllegalStateException();
		}

		stop();
		dataSource = "file://" + path;
	}

	@Override
	public synchronized void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public synchronized void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public synchronized void setPlaybackRate(float rate) {
		if (playerHandle != 0) {
			// Rounded to thousandths: 0.75 becomes 750. Without a native player the rate is not
			// stored at all.
			playbackRateMillis = Math.round(rate * 1000);
			setPlaybackRate(playerHandle, playbackRateMillis);
		}
	}

	@Override
	public synchronized void start() {
		if (playerHandle != 0) {
			// Reapplies a seek made after completion, then clears it so later starts do not seek
			// again.
			if (seekDeferred && (pendingSeek >= 0)) {
				setPosition(playerHandle, pendingSeek);
				pendingSeek = -1;
			}
			setPlaying(playerHandle, true);
		}
	}

	@Override
	public synchronized void stop() {
		// Discards the native player and creates a fresh one from the shared engine; dataSource is
		// kept, so prepare can load it again.
		if ((playerHandle != 0) && (engineHandle != 0)) {
			releasePlayer(playerHandle);
			playerHandle = 0;

			playerHandle = createPlayer(engineHandle);
			if (playerHandle != 0) {
				setCallback(playerHandle, this);
			}
		}
	}
}
