package jp.co.dalvozo.common.tasks;

import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Base64;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.parameters.MrswDocumentRoot;
import jp.co.dalvozo.common.utils.MrswFileUtils;

/**
 * Downloads one or more server files into baseDirectory. The callback gets a result code and the
 * outputPath that was set last.
 */
public class GetServerFileTask extends AsyncTask<Object, Object, Integer> {

	private static final String tag = GetServerFileTask.class.getSimpleName();

	/* External object */
	private final MrswDocumentRoot documentRoot;
	private final String baseDirectory;
	private final MrswCallbacks.MrswTaskGetFinishCallback callback;
	private final byte[] buffer;

	/* Internal member */
	private String outputPath = null;

	/**
	 * Creates a new instance of the {@link GetServerFileTask}
	 * <p>
	 * バッファサイズを32768バイトで新たなを生成します。
	 *
	 * @param documentRoot {@link MrswDocumentRoot}
	 * @param baseDirectory destination directory
	 * @param callback execution result handler
	 */
	public GetServerFileTask(MrswDocumentRoot documentRoot, String baseDirectory, MrswCallbacks.MrswTaskGetFinishCallback callback) {
		// The default buffer is 32768 bytes. downloadFile always passes 32768 as the size
		// alongside the buffer, whichever buffer was supplied.
		this(documentRoot, baseDirectory, callback, new byte[32768]);
	}

	/**
	 * Creates a new instance of the {@link GetServerFileTask}
	 *
	 * @param documentRoot {@link MrswDocumentRoot}
	 * @param baseDirectory destination directory
	 * @param callback execution result handler
	 * @param buffer buffer used for writing
	 */
	public GetServerFileTask(MrswDocumentRoot documentRoot, String baseDirectory, MrswCallbacks.MrswTaskGetFinishCallback callback, byte[] buffer) {
		super();
		this.documentRoot = documentRoot;
		this.baseDirectory = baseDirectory;
		this.callback = callback;
		this.buffer = buffer;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {
		// -10000 is the cancel code these tasks use. AsyncTask calls onCancelled instead of
		// onPostExecute, so the callback still runs only once.
		notifyFinished(-10000);
		super.onCancelled();
	}

	@Override
	protected Integer doInBackground(Object... params) {
		return processFiles(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		deliverResult(result);
	}

	/**
	 * Downloads the file on server
	 *
	 * @param fromPath server path
	 * @param toPath relative path
	 * @return {@link MrswTaskConstants#RESULT_CODE_NONE_ERROR} on success, otherwise an error code
	 */
	private int downloadFile(String fromPath, String toPath) {
		int result = MrswTaskConstants.RESULT_CODE_NONE_ERROR;

		// outputPath is set before any network work, so a failed download still reports the
		// destination it was aiming for.
		outputPath = MrswFileUtils.appendPathStrings(baseDirectory, toPath);

		URI uri = documentRoot.getDocumentFileUri(fromPath);
		if (uri == null) {
			// -20212 covers both a URI the document root cannot build and any unexpected exception
			// below.
			result = -20212;
		} else {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection)(new URL(uri.toASCIIString())).openConnection();
				conn.setConnectTimeout(MrswTaskConstants.HTTP_CONNECT_TIMEOUT);
				conn.setReadTimeout(MrswTaskConstants.HTTP_READ_TIMEOUT);

				if(!TextUtils.isEmpty(documentRoot.getAccount())){
					String auth = documentRoot.getAccount() + ":" + documentRoot.getPassword();
					// NO_WRAP keeps the encoded credentials on a single line, as an HTTP header
					// value must be.
					conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
				}

				conn.setRequestMethod(MrswTaskConstants.METHOD_GET);
				conn.setDoInput(true);
				conn.connect();

				// Creates a buffered data from server
				InputStream inStream = conn.getInputStream();

				MrswFileUtils.writeBufferedOutputStream(inStream, outputPath, buffer, 32768);
			} catch (FileNotFoundException e) {
				// ファイルが見つからなかった場合
				result = -20221;
			} catch (IOException e) {
				// ファイルI/Oで想定外のエラー
				if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
					// デバイスの空き容量不足
					result = -20222;
				} else {
					// Disk-full is recognised only by the phrase in the exception message. Any other I/O
					// failure lands here.
					result = -20223;
				}
			} catch (Exception e) {
				result = -20212;
			} finally {
				if (conn != null) {
					// Runs on every path, including failures after connect().
					conn.disconnect();
				}
			}
		}

		return result;
	}

	/**
	 * Downloads the specified list of files.
	 * <p>
	 * Object as the parameters must be either the {@link String} or the {@link Pair}.
	 * They can be mixed.
	 *
	 * @param params a list of server paths
	 * @return task result code
	 */
	protected Integer processFiles(Object... params) {
		int result = MrswTaskConstants.RESULT_CODE_NONE_ERROR;
		String fromPath = null, toPath = null;

		// An empty parameter list is reported as -10000, not as success.
		if (params.length > 0) {
			if (isCancelled()) {
				// キャンセルされたかチェック
				return -10000;
			}

			for (Object object : params) {
				// A Pair gives separate server and local paths. A bare String is used for both.
				// Any other type stops the task with -10000.
				if (object instanceof Pair) {
					Pair<String,String> assetinfo = (Pair<String,String>)object;
					fromPath = assetinfo.first;
					toPath = assetinfo.second;
				} else if (object instanceof String) {
					fromPath = toPath = (String)object;
				} else {
					return -10000;
				}
				
				if (isCancelled()) {
					// キャンセルされたかチェック
					return -10000;
				}

				// 出力先ディレクトリを作成
				MrswFileUtils.makeParentDirectory(baseDirectory, toPath);

				if (isCancelled()) {
					// キャンセルされたかチェック
					return -10000;
				}

				// ファイルのダウンロード
				result = downloadFile(fromPath, toPath);
				// Stops at the first failing file. Later files are not attempted, and outputPath
				// names the one that failed.
				if (result != MrswTaskConstants.RESULT_CODE_NONE_ERROR) {
					// エラー発生
					break;
				}
			}
		} else {
			result = -10000;
		}

		return result;
	}

	/**
	 * Executes the callback of the caller
	 * 
	 * @param result task result code
	 */
	private void notifyFinished(Integer result) {
		if (callback != null) {
			callback.onFinished(result, outputPath);
		}
	}

	protected void deliverResult(Integer result) {
		notifyFinished(result);
	}

}
