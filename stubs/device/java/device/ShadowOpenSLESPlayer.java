/*
 * Stand-in for the audio device: the OpenSL ES natives of jp.co.dalvozo.opensles.OpenSLESPlayer,
 * which live in the native library (libmecl) that is not here. Not part of the app: a Robolectric
 * shadow, registered in robolectric.properties.
 *
 * A player plays a file by the clock, silently: its duration comes from the file (a WAV file's
 * header, or BYTES_PER_MS bytes a millisecond for any other file), its position advances with
 * SystemClock at the playback rate (per mille), and when the track's time has passed it stops and
 * calls the Java player's onCompletion() on the main looper.
 */
package device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.dalvozo.opensles.OpenSLESPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = OpenSLESPlayer.class, isInAndroidSdk = false)
public class ShadowOpenSLESPlayer {
	/** Duration of a file that is not WAV: 128 kbit/s. */
	public static final int BYTES_PER_MS = 16;
	public static final int MIN_RATE = 500;
	public static final int MAX_RATE = 2000;

	/** OpenSL ES's SL_PREFETCHSTATUS_SUFFICIENTDATA. */
	private static final int PREFETCH_SUFFICIENT_DATA = 2;
	/** MediaPlayer.MEDIA_ERROR_UNKNOWN. */
	private static final int ERROR_UNKNOWN = 1;

	private static final Map<Long, Track> players = new HashMap<>();
	private static long nextHandle = 1;

	private static final class Track {
		final Handler handler = new Handler(Looper.getMainLooper());
		OpenSLESPlayer player;
		int duration;
		int rate = 1000;
		boolean playing;
		/** Position at the time since (uptime ms). */
		int position;
		long since;
		Runnable end;

		int position() {
			if (!playing) {
				return position;
			}
			return (int) Math.min(duration, position + (SystemClock.uptimeMillis() - since) * rate / 1000);
		}

		/** Takes the position now as the new starting point. */
		void hold() {
			position = position();
			since = SystemClock.uptimeMillis();
		}

		/** Posts the end of the track for the time still to play. */
		void schedule() {
			if (end != null) {
				handler.removeCallbacks(end);
				end = null;
			}
			if (playing) {
				final Track track = this;
				end = new Runnable() {
					@Override
					public void run() {
						synchronized (ShadowOpenSLESPlayer.class) {
							if (track.end != this) {
								return;
							}
							track.end = null;
							track.position = track.duration;
							track.playing = false;
						}
						if (track.player != null) {
							track.player.onCompletion();
						}
					}
				};
				handler.postDelayed(end, ((long) (duration - position) * 1000 + rate - 1) / rate);
			}
		}
	}

	@Resetter
	public static synchronized void resetPlayers() {
		players.clear();
		nextHandle = 1;
	}

	private static Track track(long playerHandle) {
		return players.get(playerHandle);
	}

	@Implementation
	protected static synchronized long createEngine(int sdkVersion) {
		return nextHandle++;
	}

	@Implementation
	protected static synchronized void releaseEngine(long engineHandle) {
	}

	@Implementation
	protected static synchronized long createPlayer(long engineHandle) {
		if (engineHandle == 0) {
			return 0;
		}
		long handle = nextHandle++;
		players.put(handle, new Track());
		return handle;
	}

	@Implementation
	protected static synchronized void releasePlayer(long playerHandle) {
		Track t = players.remove(playerHandle);
		if (t != null) {
			t.playing = false;
			t.schedule();
		}
	}

	@Implementation
	protected static synchronized void setCallback(long playerHandle, OpenSLESPlayer player) {
		track(playerHandle).player = player;
	}

	/**
	 * Opens "file://path". A file that cannot be read is reported through onError; one that can is
	 * reported prefetched, on which the Java player applies its rate.
	 */
	@Implementation
	protected static synchronized void setDataSource(long playerHandle, String path) {
		Track t = track(playerHandle);
		File file = new File(path.startsWith("file://") ? path.substring(7) : path);
		t.playing = false;
		t.position = 0;
		t.schedule();
		if (!file.isFile() || !file.canRead()) {
			t.duration = 0;
			if (t.player != null) {
				t.player.onError(ERROR_UNKNOWN, 0);
			}
			return;
		}
		t.duration = durationOf(file);
		if (t.player != null) {
			t.player.onURIPlayerPrefetchCallback(PREFETCH_SUFFICIENT_DATA);
		}
	}

	@Implementation
	protected static synchronized void onURIPlayerPrefetchCallback(long playerHandle, int status) {
	}

	@Implementation
	protected static synchronized int getDuration(long playerHandle) {
		return track(playerHandle).duration;
	}

	@Implementation
	protected static synchronized int getPosition(long playerHandle) {
		return track(playerHandle).position();
	}

	@Implementation
	protected static synchronized void setPosition(long playerHandle, int position) {
		Track t = track(playerHandle);
		t.hold();
		t.position = Math.max(0, Math.min(t.duration, position));
		t.schedule();
	}

	@Implementation
	protected static synchronized boolean getPlaying(long playerHandle) {
		return track(playerHandle).playing;
	}

	@Implementation
	protected static synchronized void setPlaying(long playerHandle, boolean playing) {
		Track t = track(playerHandle);
		t.hold();
		t.playing = playing;
		t.schedule();
	}

	@Implementation
	protected static synchronized int getPlaybackRate(long playerHandle) {
		return track(playerHandle).rate;
	}

	@Implementation
	protected static synchronized void setPlaybackRate(long playerHandle, int rate) {
		Track t = track(playerHandle);
		t.hold();
		t.rate = Math.max(MIN_RATE, Math.min(MAX_RATE, rate));
		t.schedule();
	}

	@Implementation
	protected static int getMinPlaybackRate(long playerHandle) {
		return MIN_RATE;
	}

	@Implementation
	protected static int getMaxPlaybackRate(long playerHandle) {
		return MAX_RATE;
	}

	/** A WAV file's data length over its byte rate; any other file's length at BYTES_PER_MS. */
	private static int durationOf(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] id = new byte[4];
			in.readFully(id);
			if (new String(id, "ISO-8859-1").equals("RIFF")) {
				in.readInt();
				in.readFully(id);
				if (new String(id, "ISO-8859-1").equals("WAVE")) {
					long byteRate = 0;
					while (true) {
						in.readFully(id);
						long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
						String chunk = new String(id, "ISO-8859-1");
						if (chunk.equals("fmt ")) {
							in.readInt();
							byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
							in.skipBytes((int) size - 8);
						} else if (chunk.equals("data") && byteRate > 0) {
							return (int) (size * 1000 / byteRate);
						} else {
							in.skipBytes((int) size);
						}
						if ((size & 1) != 0) {
							in.skipBytes(1);
						}
					}
				}
			}
		} catch (IOException e) {
			// not a WAV file
		}
		return (int) (file.length() / BYTES_PER_MS);
	}
}
