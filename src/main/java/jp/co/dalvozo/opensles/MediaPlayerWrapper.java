/*
 * Adapts android.media.MediaPlayer to IMediaPlayer: playback comes from the platform class, the
 * rate methods are fixed at normal speed, and the listener setters wrap IMediaPlayer listeners in
 * platform listeners.
 */
package jp.co.dalvozo.opensles;

import android.media.MediaPlayer;

@SuppressWarnings("deprecation")
public class MediaPlayerWrapper extends MediaPlayer implements IMediaPlayer {
	@Override
	public float getMaxPlaybackRate() {
		return 1;
	}

	@Override
	public float getMinPlaybackRate() {
		return 1;
	}

	@Override
	public float getPlaybackRate() {
		return 1;
	}

	@Override
	public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The wrapped listener receives null as its player argument, not this object.
				listener.onCompletion(null);
			}
		});
	}

	@Override
	public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return listener.onError(null, what, extra);
			}
		});
	}

	/**
	 * Ignored, so the getters above keep reporting 1.
	 */
	@Override
	public void setPlaybackRate(float rate) {
	}
}
