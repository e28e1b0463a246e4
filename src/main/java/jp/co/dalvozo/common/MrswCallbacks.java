/*
 * Declares nested listener interfaces that a caller implements to receive results: progress
 * maximum and steps, completion codes, a searched position, a page number with its text or bitmap,
 * a type code, and a URL with status code and length. The outer class holds no state.
 */
package jp.co.dalvozo.common;

import android.graphics.Bitmap;

public class MrswCallbacks {
	public interface MrswTaskProgressCallback {
		void onNotifyMax(int max);
		void onProgressUpdate(int progress);
		void onFinished(int result);
	}

	public interface MrswTaskPrepareSearchCallback {
		void onCallback(int position);
	}

	public interface MrswTaskPreparedCallback {
		void onPrepared();
		void onFinished(int result);
	}

	public interface MrswTaskGetFinishCallback {
		void onFinished(int page, String word);
	}

	public interface MrswTaskGetBitmapCallback {
		void onFinished(int page, Bitmap bitmap);
	}

	public interface MrswTaskGetMimetypeCallback {
		void onFinished(int result, int typeCd);
	}

	public interface MrswRequestCallback {
		void onFinished(String url, int statusCode, int length);
	}
}
