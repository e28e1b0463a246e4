package jp.co.dalvozo.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public final class MrswMediaUtils {

	private MrswMediaUtils() {
	}

	/**
	 * Scales the bitmap, keeping its aspect ratio, so that its longer side is fitLength. A null
	 * bitmap gives null.
	 */
	public static Bitmap getFitBitmap(Bitmap bitmap, int fitLength) {
		return getFitBitmap(bitmap, fitLength, fitLength);
	}

	/**
	 * Scales the bitmap, keeping its aspect ratio, to the largest size that fits in width x
	 * height. The source is recycled when a new bitmap is made. A null bitmap gives null.
	 */
	public static Bitmap getFitBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}

		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int fitWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int fitHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));

		Bitmap result = Bitmap.createScaledBitmap(bitmap, fitWidth, fitHeight, true);
		if (result != bitmap) {
			bitmap.recycle();
		}

		return result;
	}

	/**
	 * Asks other players (music apps) to pause, with the music service's pause command.
	 */
	public static void stopOtherMedia(Context context) {
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);
	}

}
