package jp.co.dalvozo.common.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.utils.MrswFileUtils;

/**
 * Extracts one entry from a local ZIP archive. The open ZipFile is held in static fields shared by
 * all instances.
 */
public class GetZipEntryTask extends AsyncTask<Object, Object, Integer> {

	private static final String tag = GetZipEntryTask.class.getSimpleName();

	/**
	 * Guards cachedZipFile and cachedZipUrl. Extraction runs while holding it, so parallel tasks
	 * extract one at a time.
	 */
	private static Object lock = new Object();
	private static ZipFile cachedZipFile = null;
	private static String cachedZipUrl = null;
	
	/* External object */
	private final String zipUrl;
	private final String baseDirectory;
	private final MrswCallbacks.MrswTaskGetFinishCallback callback;
	private final byte[] buffer;

	/* Internal member */
	private String outputPath = null;
	private String zipPath = null;

	/**
	 * Creates a new instance of the {@link GetZipEntryTask}
	 * <p>
	 * バッファサイズを32768バイトで新たなを生成します。
	 *
	 * @param zipUrl Asset URL
	 * @param baseDirectory destination directory
	 * @param callback execution result handler
	 */
	public GetZipEntryTask(String zipUrl, String baseDirectory, MrswCallbacks.MrswTaskGetFinishCallback callback) {
		this(zipUrl, baseDirectory, callback, new byte[32768]);
	}
	
	/**
	 * Creates a new instance of the {@link GetZipEntryTask}
	 *
	 * @param zipUrl Asset URL
	 * @param baseDirectory destination directory
	 * @param callback execution result handler
	 * @param buffer buffer used for writing
	 */
	public GetZipEntryTask(String zipUrl, String baseDirectory, MrswCallbacks.MrswTaskGetFinishCallback callback, byte[] buffer) {
		super();
		this.baseDirectory = baseDirectory;
		this.zipUrl = zipUrl;
		this.callback = callback;
		this.buffer = buffer;

		try {
			URL url = new URL(zipUrl);
			this.zipPath = url.getPath();
		} catch (MalformedURLException e) {
		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onCancelled() {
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
	 * Extracts the file from ZIP archive
	 *
	 * @param entryPath relative path for an entry
	 * @return {@link MrswTaskConstants#RESULT_CODE_NONE_ERROR} on success, otherwise an error code
	 */
	private int extractEntry(String entryPath) {
		int result = MrswTaskConstants.RESULT_CODE_NONE_ERROR;

		// Relies on processFiles having set outputPath first.
		MrswFileUtils.makeParentDirectory(outputPath);

		try {
			synchronized (lock) {
				// The cache holds one archive. A different zipUrl replaces the cached one.
				if (cachedZipFile == null || !TextUtils.equals(zipUrl, cachedZipUrl)) {
					dispose();
					cachedZipFile = new ZipFile(zipPath);
					cachedZipUrl = zipUrl;
				}
				
				ZipEntry entry = cachedZipFile.getEntry(entryPath);
				if (entry != null) {
					InputStream inStream = null;
					try {
						inStream = cachedZipFile.getInputStream(entry);
						MrswFileUtils.writeBufferedOutputStream(inStream, outputPath, buffer, 32768);
					} finally {
						// The entry stream is closed even if writing fails.
						MrswFileUtils.closeSilently(inStream);
					}
					
					// Cancellation is checked only after the entry is fully written. The file
					// stays on disk while -10000 is returned.
					if (isCancelled()) {
						// キャンセルされたかチェック
						result = -10000;
					}
				} else {
					// ファイルが見つからなかった場合
					result = -20221;
				}
		    }
		} catch (IOException e) {
			if ("No space left on device".equals(e.getMessage())) {
				// デバイスの空き容量不足
				result = -20222;
			} else {
				result = -20223;
			}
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

	/**
	 * Closes the cached zip file
	 */
	public static void dispose() {
		// The next extraction after this reopens the archive.
		synchronized (lock) {
			if (cachedZipFile != null) {
				try {
					cachedZipFile.close();
				} catch (IOException e) {
				}
				cachedZipFile = null;
				cachedZipUrl = null;
			}
		}
	}

	/**
	 * Gets the file from ZIP archive
	 *
	 * @param params paths
	 * @return task result code
	 */
	protected Integer processFiles(Object... params) {
		int result = MrswTaskConstants.RESULT_CODE_NONE_ERROR;

		if (params.length > 0) {
			if (isCancelled()) {
				// キャンセルされたかチェック
				return -10000;
			}
			
			// params[0] is the entry name inside the archive. The optional params[1] is the
			// destination relative to baseDirectory; without it, the entry name is reused.
			String entryPath = (String)params[0];

			if (params.length > 1) {
				String destPath = (String)params[1];
				outputPath = MrswFileUtils.appendPathStrings(baseDirectory, destPath);
			} else {
				outputPath = MrswFileUtils.appendPathStrings(baseDirectory, entryPath);
			}
			
			if (isCancelled()) {
				// キャンセルされたかチェック
				return -10000;
			}
			
			result = extractEntry(entryPath);
		} else {
			result = -10000;
		}

		return result;
	}
	
	protected void deliverResult(Integer result) {
		notifyFinished(result);
	}

}
