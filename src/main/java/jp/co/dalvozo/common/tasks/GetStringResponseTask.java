/*
 * Sends one HTTP request on a background thread and passes the response body, or null, to a
 * listener. The three-argument constructor always makes a POST whose body is sent as JSON, and the
 * four-argument one takes any method plus a parameter table, sent as a query string for GET or as
 * a form body for POST. The execute arguments reach sendRequest through doInBackground and may
 * carry Basic credentials, and onPostExecute passes the result to deliverResult.
 */
package jp.co.dalvozo.common.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import jp.co.dalvozo.common.listeners.MrswTaskStringResponseListener;

public class GetStringResponseTask extends AsyncTask<Object, Object, String> {

	private static final String tag = GetStringResponseTask.class.getSimpleName();
	
	private String method = null;
	private String url = null;
	private String body = null;
	private Hashtable<String, String> params = null;
	private MrswTaskStringResponseListener listener = null;

	public GetStringResponseTask(String url, String body, MrswTaskStringResponseListener listener) {
		super();
		
		// Fixing the method to POST is what makes sendRequest write the body, since only POST
		// requests get an output stream.
		this.method = MrswTaskConstants.METHOD_POST; // 本メソッドはPOST専用とします
		this.url = url;
		this.body = body;
		
		this.listener = listener;
	}
	
	/**
	 * Creates a new instance of the {@link GetStringResponseTask}
	 *
	 * @param method HTTP method name
	 * @param url request url
	 * @param params parameter table
	 * @param listener execution result handler
	 */
	public GetStringResponseTask(String method, String url, Hashtable<String, String> params, MrswTaskStringResponseListener listener) {
		super();
		
		this.method = method;
		this.url = url;
		this.params = params;
		
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object[] params) {
		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	/**
	 * Sends a request and returns a result string
	 *
	 * @param params account name and password
	 * @return a response string from server side<br>
	 * It returns null if error occurred.
	 */
	protected String sendRequest(Object... params) {
		try {
			String userInfo = null;
			// Only the first two execute arguments are used, for example "user" and "pw" become
			// "user:pw"; with fewer than two, no Authorization header is sent.
			if (params.length >= 2) {
				userInfo = params[0] + ":" + params[1];
			}
			URL postUrl;
			// GETの場合はURLにパラメータを付加する
			if (method.equals(MrswTaskConstants.METHOD_GET) && this.params != null) {
				// The table is appended as "?k=v&k2=v2" with values URL-encoded in UTF-8; its key
				// order follows the Hashtable's enumeration.
				postUrl = new URL(url + MrswTaskSupporter.getPostParamString(this.params));
			} else {
				postUrl = new URL(url);
			}
			
			HttpURLConnection conn = (HttpURLConnection)postUrl.openConnection();
			conn.setConnectTimeout(MrswTaskConstants.HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(MrswTaskConstants.HTTP_READ_TIMEOUT);

			if(!TextUtils.isEmpty(userInfo)){
				// getBytes() here uses the platform default charset.
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP));
			}

			// 相手先サーバのURLと接続する
			conn.setRequestMethod(method);
			conn.setDoInput(true);
			if (method.equals(MrswTaskConstants.METHOD_POST)) {
				conn.setDoOutput(true);
				// 必要なパラメータを設定
				if (this.params != null) {
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					try {
						writer.write(MrswTaskSupporter.getParamString(this.params));
						writer.flush();
					} catch (IOException e) {
						conn.disconnect();
						throw e;
					} finally {
						writer.close();
						os.close();
					}
				} else if (body != null) {
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(body);
					writer.flush();
					writer.close();
					os.close();
				}
			}
			
			// リクエストを飛ばして結果を受け取る
			String result = null;
			// getResponseCode sends the request and waits; any status other than 200 gives a null
			// result.
			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				// 取得した文字列をコンバートする
				result = MrswTaskSupporter.convertInputStreamToString(conn.getInputStream());
			}
			
			return result;
		} catch (Exception e) {
			// Any failure, such as a malformed URL, a timeout or an I/O error, also yields null,
			// so the listener cannot tell failures from non-200 responses.
			return null;
		}
	}

	/**
	 * Executes the callback of the caller
	 * 
	 * @param result a response string from server side
	 */
	protected void deliverResult(String result) {
		if (listener != null) {
			listener.onFinish(result);
		}
	}

}
