/*
 * Callbacks for an embedded movie player: fullscreen change, error message, and stop.
 */
package jp.co.dalvozo.viewer;

import jp.co.dalvozo.common.components.internal.MrswMovieComponents;

public interface EmbeddedMediaPlayerListener {
	void onChangedFullscreen(MrswMovieComponents component);

	void onError(String message);

	void onStop();
}
