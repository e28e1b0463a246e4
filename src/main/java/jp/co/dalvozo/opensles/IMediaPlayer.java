/*
 * Declares the player contract implemented in this package by a MediaPlayer subclass and by a
 * native-backed player, with completion and error callback interfaces; seekTo takes milliseconds
 * and rates are floats where 1 means normal speed.
 */
package jp.co.dalvozo.opensles;

import java.io.IOException;

public interface IMediaPlayer {
	public interface OnCompletionListener {
		public void onCompletion(IMediaPlayer mp);
	}

	public interface OnErrorListener {
		public boolean onError(IMediaPlayer mp, int what, int extra);
	}

	int getCurrentPosition();

	int getDuration();

	float getMaxPlaybackRate();

	float getMinPlaybackRate();

	float getPlaybackRate();

	boolean isPlaying();

	void pause();

	void prepare() throws IOException;

	void release();

	void reset();

	void seekTo(int msec);

	void setDataSource(String path) throws IOException;

	void setOnCompletionListener(OnCompletionListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setPlaybackRate(float rate);

	void start();

	void stop();
}
