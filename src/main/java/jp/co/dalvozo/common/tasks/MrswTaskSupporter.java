package jp.co.dalvozo.common.tasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public final class MrswTaskSupporter {

	private static final String tag = MrswTaskSupporter.class.getSimpleName();

	/**
	 * Creates a new instance of the {@link MrswTaskSupporter}
	 */
	private MrswTaskSupporter() {
	}

	/**
	 * ストリームを文字列に変換
	 * 
	 * @param is InputStream instance
	 * @return converted string
	 * @throws IOException
	 */
	public static String convertInputStreamToString(InputStream is) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String temp;
		// readLine drops line breaks, so "a\nb" comes back as "ab". The reader uses the platform
		// default charset.
		try {
			while ((temp = reader.readLine()) != null) {
				sb.append(temp);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	/**
	 * 非同期通信タスク(AsyncTask)をスレッドプールで並列に動作させるための便利メソッド
	 * 
	 * @param task a AsyncTask instance
	 * @param params the parameters of the task
	 */
	public static void executeTask(AsyncTask task, Object... params) {
		// THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	/**
	 * 文字列パラメータを取得
	 * 
	 * @param params parameter table
	 * @return a parameter string
	 */
	public static String getParamString(Hashtable<String, String> params) {
		String ret;
		if (params.size() == 0) {
			ret = "";
		} else {
			StringBuilder sb = new StringBuilder();
			try {
				Enumeration<String> en = params.keys();
				while (en.hasMoreElements()) {
					String key = en.nextElement();
					if (sb.length() != 0 ) {
						sb.append("&");
					}
					// Only values are URL-encoded; keys are appended as given. Order follows
					// Hashtable enumeration, not insertion.
					sb.append(key);
					sb.append("=");
					sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
			}
			ret = sb.toString();
		}
		return ret;
	}

	/**
	 * GET用文字列パラメータを取得
	 * 
	 * @param params parameter table
	 * @return a parameter string
	 */
	public static String getPostParamString(Hashtable<String, String> params) {
		String paramString = getParamString(params);

		// Always prefixes "?", so an empty table gives just "?".
		return "?" + paramString;
	}

}
