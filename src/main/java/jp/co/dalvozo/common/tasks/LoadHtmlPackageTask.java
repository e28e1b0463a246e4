package jp.co.dalvozo.common.tasks;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.utils.MrswFileUtils;

/**
 * Unpacks a ZIP stream into directory. onPrepared fires on success, and onFinished fires with the
 * result code.
 */
public class LoadHtmlPackageTask extends AsyncTask<Object, Object, Integer> {

	private static final String tag = LoadHtmlPackageTask.class.getSimpleName();

	/* External object */
	private ZipInputStream zipStream;
	private String directory;
	private final MrswCallbacks.MrswTaskPreparedCallback callback;

	/* Internal member */
	private int cacheVersion = 0;

	/**
	 * Creates a new instance of the {@link LoadHtmlPackageTask}
	 *
	 * @param inputStream ZIP file stream
	 * @param directory destination directory
	 * @param callback prepared handler
	 */
	public LoadHtmlPackageTask(InputStream inputStream, String directory, MrswCallbacks.MrswTaskPreparedCallback callback) {
		super();
		// The task owns the stream. It is closed once extraction ends, so the task cannot run
		// twice.
		this.zipStream = new ZipInputStream(inputStream);
		this.directory = directory;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Object... params) {
		try {
			return processPackage(params);
		} finally {
			if (zipStream != null) {
				MrswFileUtils.closeSilently(zipStream);
				zipStream = null;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		deliverResult(result);
	}

	/**
	 * Checks if it can use cached file
	 *
	 * @return
	 * <ul>
	 * <li>true: can use</li>
	 * <li>false: cannot use</li>
	 * </ul>
	 */
	private boolean isCacheValid() {
		String cache = "cachecheck.dat";
		if (MrswFileUtils.existFile(directory, cache)) {
			// cachecheck.datあり
			MrswFileUtils.readTextFile(directory, cache);
		}

		return false;
	}

	/**
	 * Extracts the ZIP file to the current directory
	 *
	 * @return {@link MrswTaskConstants#RESULT_CODE_NONE_ERROR} on success, otherwise an error code
	 */
	protected Integer processPackage(Object... params) {
		int result = MrswTaskConstants.RESULT_CODE_NONE_ERROR;

		if (params.length > 0) {
			// キャッシュバージョンの取得
			cacheVersion = (Integer)params[0];

			if (isCancelled()) {
				// キャンセルされたかチェック
				return -10000;
			}

			// 出力先ディレクトリを作成
			result = checkDirectory();
			if (result != MrswTaskConstants.RESULT_CODE_NONE_ERROR) {
				return result;
			}

			if (isCancelled()) {
				// キャンセルされたかチェック
				return -10000;
			}

			if (isCacheValid()) {
				// キャッシュが使用可能
				if (this.callback != null) {
					callback.onPrepared();
				}
				return result;
			}

			// ZIPファイルを解凍
			byte[] buf = new byte[1024];
			ZipEntry zipentry;
			try {
				try {
					while ((zipentry = zipStream.getNextEntry()) != null) {
						// ディレクトリ構造
						String entryName = zipentry.getName();
						File entryFile = new File(directory, entryName);
						// Entries that resolve outside directory, e.g. "../x", are skipped. A path
						// that cannot be resolved throws and ends extraction as an I/O error.
						if (!isInsideDirectory(entryFile)) {
							// 出力先ディレクトリ外を指すエントリは展開しない
							continue;
						}
						MrswFileUtils.makeParentDirectory(entryFile.getPath());

						if (zipentry.isDirectory()) {
							entryFile.mkdirs();
						} else {
							// Existing files are kept, not overwritten. A rerun after cancelling
							// skips what was already written.
							if (entryFile.exists()) {
								// 解凍済み
								continue;
							}
							MrswFileUtils.writeFileOutputStream(zipStream, entryFile.getAbsolutePath(), buf);
						}
						zipStream.closeEntry();

						if (isCancelled()) {
							// キャンセルされたかチェック
							result = -10000;
							break;
						}
					}
				} catch (FileNotFoundException e) {
					// ファイルが見つからなかった場合
					result = -20221;
				} catch (IOException e) {
					if (e.getMessage() != null && e.getMessage().contains("No space left on device")) {
						// デバイスの空き容量不足
						result = -20222;
					} else {
						result = -20223;
					}
				}
			}
			finally {
				// Closed and dropped on every path, including cancel and error.
				MrswFileUtils.closeSilently(zipStream);
				zipStream = null;
			}

			// onPrepared fires only on full success. deliverResult then also calls onFinished.
			if (result == MrswTaskConstants.RESULT_CODE_NONE_ERROR) {
				if (callback != null) {
					callback.onPrepared();
				}
			}
		}

		return result;
	}

	protected void deliverResult(Integer result) {
		super.onPostExecute(result);

		switch (cacheVersion) {
		// Only cache version 19 writes cachecheck.dat, containing its version text, e.g. "19".
		// This happens whatever the result.
		case 19:
			// キャッシュ確認用ファイルを作成
			MrswFileUtils.createTextFile(directory, "cachecheck.dat", String.valueOf(cacheVersion), false);
			break;
		default:
			break;
		}

		if (callback != null) {
			callback.onFinished(result);
		}
	}

	/**
	 * Checks if the file is located under the destination directory
	 *
	 * @param file file to check
	 * @return true if the file is under the destination directory
	 * @throws IOException if the canonical path cannot be resolved
	 */
	private boolean isInsideDirectory(File file) throws IOException {
		String base = new File(directory).getCanonicalPath();
		String target = file.getCanonicalPath();
		// The separator is appended so that a sibling such as "/data/app2" does not pass for base
		// "/data/app".
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Checks the destination directory and creates it if needed
	 * 
	 * @return task result code
	 */
	private int checkDirectory() {
		int result = MrswTaskConstants.RESULT_CODE_NONE_ERROR;

		File dir = new File(directory);
		// A plain file with the directory's name gives -20221. A directory that cannot be created
		// gives -20223.
		if (dir.exists() && !dir.isDirectory()) {
			// 同名のファイルが存在
			result = -20221;
		} else if (!dir.exists() && !dir.mkdirs()) {
			// フォルダが作れない(ストレージ異常)
			result = -20223;
		}

		return result;
	}

}
