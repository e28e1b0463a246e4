/*
 * Loads one avatar bitmap in the background from a URL string passed as the first execute
 * argument. It tries AvatarImageLoader's cache before downloading and decoding, and caches each
 * decoded result. On the UI thread it shows the bitmap, or white when none was obtained, makes the
 * ImageView visible, and calls the listener.
 */
package jp.co.dalvozo.viewer.functions.tweet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import jp.co.dalvozo.common.listeners.MrswTaskResultResponseListener;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.library.R;

public final class SetAvatarImageTask extends AsyncTask {

	private static final String TAG = SetAvatarImageTask.class.getSimpleName();

	private ImageView imageView;
	private MrswTaskResultResponseListener listener;
	
	public SetAvatarImageTask(ImageView view, MrswTaskResultResponseListener responseListener) {
		imageView = view;
		listener = responseListener;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadBitmap(params);
	}
	
	protected Bitmap loadBitmap(Object... params) {
		final String p1 = (String) params[0];

		Bitmap bmp = MrswTweetSupporter.AvatarImageLoader.getBitmapFromCache(p1);

		if (bmp == null) {
			InputStream in = null;
			
			try {
				URL url = new URL(p1);
				in = url.openStream();
				bmp = BitmapFactory.decodeStream(in);
				if (bmp != null) {
					MrswTweetSupporter.AvatarImageLoader.addBitmapToCache(p1, bmp);
				}
			} catch (Exception e) {
				// Any failure ends the load with whatever bmp holds, which is null if decoding
				// never finished. The finally block still closes the stream.
				return bmp;
			} finally {
				MrswFileUtils.closeSilently(in);
			}
		}
		
		return bmp;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap) result);
	}
	
	protected void showBitmap(Bitmap bmp) {
		if (imageView != null) {
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			}
			else {
				// 取得できなかった場合は白を表示
				imageView.setImageResource(R.color.mrsw_white);
			}
			// show!
			imageView.setVisibility(View.VISIBLE);
		}
		
		if (listener != null) {
			// Reports true even when the white placeholder was shown.
			listener.onFinish(true);
		}
	}
}
