/*
 * Static layer that turns app requests about bookmarks, download cache bookkeeping, content
 * settings and usage logs into calls on the DAOs from DataBaseAdapter, which opens the database on
 * demand. The read methods share one pattern: get a cursor, read the first row or every row by
 * column name, close the cursor in a finally block, and return a default when nothing matches.
 * Several methods take the current content id, loading type or issue XML data from the
 * MrswLibraryManager singleton instead of from parameters, so that manager must already hold the
 * opened content before they are called. Bookmark writes go through saveBookmark, which inserts
 * automatic bookmarks and either updates or inserts manual ones, matched by content and page id.
 */
package jp.co.dalvozo.library.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.dalvozo.common.parameters.MrswBookmarksProperty;
import jp.co.dalvozo.common.utils.MrswDateUtils;
import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.database.tables.Bookmarks;
import jp.co.dalvozo.library.database.tables.BookmarksDao;
import jp.co.dalvozo.library.database.tables.ContentSettings;
import jp.co.dalvozo.library.database.tables.Logs;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class DataBaseManager {

	/** クラス情報出力用タグ */
	private static final String TAG = DataBaseManager.class.getSimpleName();

	/**
	 * しおり有効状態を取得
	 * @param targetPageId
	 * @return int
	 */
	private static int getBookmarkValidity(Context context, String targetPageId) {
		Cursor cursor = null;

		// Stays 0, the disabled code, when no row matches the page.
		int result = 0;
		try {
			// Queries the content held by MrswLibraryManager rather than a parameter, so the
			// answer is always for the currently opened content.
			cursor = DataBaseAdapter.createBookmarksDao(context).selectByPage(MrswLibraryManager.getInstance().getContentId(), targetPageId);
			// Every matching row is read and each one overwrites result, so when a page has
			// several rows, the last row the cursor returns decides.
			for( boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext() ) {
				result = cursor.getInt( cursor.getColumnIndex( "_validity" ) );
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Bookmarksタイプ別削除
	 * @param context
	 * @param contentId		// 処理対象コンテンツID
	 * @param type			// しおりの種類
	 */
	private static void deleteBookmarksByType(Context context, String contentId, int type) {
		DataBaseAdapter.createBookmarksDao(context).deleteByType(contentId, type);
	}

	/**
	 * しおり保存処理
	 * @param context
	 * @param contentId			// 処理対象コンテンツID
	 * @param pageId			// ページID
	 * @param pageNumber		// ページNo
	 * @param type				// しおりの種類
	 * @param enabled			// しおり有効状態
	 */
	private static void saveBookmark(final Context context, final String contentId, final String pageId, final int pageNumber, final int type, final int enabled) {
		// An automatic bookmark always becomes a new row with blank metadata; any other type is
		// matched by content and page id, then either updated in place or inserted.
		Bookmarks value = new Bookmarks();

		// 処理対象コンテンツID
		value.setContentId(contentId);
		// ページID
		value.setPageId(pageId);
		// ページNo
		value.setPageNumber(pageNumber);
		// しおりの種類
		value.setType(type);
		// しおり有効状態
		value.setEnabled(enabled);

		// 自動しおりの場合
		if( type == DataBaseConstants.BOOKMARK_TYPE_FLG_AUTO ) {
			// 登録時刻
			value.setRegistrationDate( "" );
			// ラベル
			value.setLabel( "" );
			// コメント
			value.setComment( "" );
			// 登録時ページ画像パス
			value.setPageImage( "" );
			// 端末タイプ
			value.setDeviceType( "" );
			// 更新日時
			value.setUpdateDate( "" );

			// しおり情報の登録
			DataBaseAdapter.createBookmarksDao(context).insert(value);
		}
		// 手動しおりの場合
		else {
			// 更新時の日付
			String currentDate = MrswDateUtils.getCurrentDateString( MrswDateUtils.Pattern.SECOND );

			// DBより対象ページの情報を取得
			// ※取得する情報：登録時刻、ラベル、コメント、登録時ページ画像パス
			boolean isInsert = false;
			// The lookup decides between update and insert; when a row exists, its registration
			// date, label, comment and page image are copied into value so that the update keeps
			// them instead of blanking them.
			Cursor cursor = null;
			try {
				cursor = DataBaseAdapter.createBookmarksDao(context).selectByPage(contentId, pageId);
				// Only the first matching row is read.
				if( cursor.moveToFirst() == true ) {
					// 登録時刻
					value.setRegistrationDate( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_registration_date" ) ) ) );
					// ラベル
					value.setLabel( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_label" ) ) ) );
					// コメント
					value.setComment( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_comment" ) ) ) );
					// 登録時ページ画像パス
					value.setPageImage( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_page_image" ) ) ) );
				} else {
					// For a new row, the registration date and, further down, the update date get
					// the same timestamp captured above, so a freshly created manual bookmark has
					// equal dates.
					isInsert = true;

					// 登録時刻
					value.setRegistrationDate( currentDate );

					// 手動しおりの場合
					if( type == DataBaseConstants.BOOKMARK_TYPE_FLG_MANUAL ) {
						// issue.xmlより指定ページの見出しを取得
						// issue.xmlに定義されていなければ""
						value.setLabel( MrswTextUtils.getBlankIfEmpty( MrswLibraryManager.getInstance().getIssueXmlLoader().getHeadingTitle( pageId ) ) );

						// コメント
						value.setComment( "" );

						// issue.xmlより指定ページのサムネイル画像パスを取得
						// issue.xmlに定義されていなければ""
						value.setPageImage( MrswTextUtils.getBlankIfEmpty( MrswLibraryManager.getInstance().getIssueXmlLoader().getThumbnailPath( pageId ) ) );
					} else {
						// ラベル
						value.setLabel( "" );
						// コメント
						value.setComment( "" );
						// 登録時ページ画像パス
						value.setPageImage( "" );
					}
				}
			} finally {
				// The cursor is closed before the write below, whether the lookup succeeded or
				// threw.
				if( cursor != null ) {
					cursor.close();
				}
			}

			// 端末タイプ
			value.setDeviceType( String.format("Android MODEL:%s, PRODUCT:%s, SDK:%s", Build.MODEL, Build.PRODUCT, Build.VERSION.SDK_INT) );
			// 更新日時
			value.setUpdateDate( currentDate );

			// isInsert stays false only when the lookup found a row, so an existing page is
			// updated and never duplicated through this path.
			if( isInsert == true ) {
				// 処理対象コンテンツIDとページIDが一致する情報を登録
				DataBaseAdapter.createBookmarksDao(context).insert(value);
			} else {
				// 処理対象コンテンツIDとページIDが一致する情報を更新
				DataBaseAdapter.createBookmarksDao(context).update(value);
			}
		}
	}

	/**
	 * ファイルのハッシュとデータベースのハッシュの比較
	 * @param contentId
	 * @param file
	 * @param hash
	 * @return boolean
	 */
	public static synchronized boolean compareCacheFileHash(Context context, String contentId, String file, String hash) {
		// hash must be non-null because equals is called on it; when the file has no cache row,
		// getHash returns null and the result is false, and equal stored and given strings give
		// true.
		boolean result = false;

		String dbHash = getHash(context, contentId, file);
		if( hash.equals(dbHash) ) {
			result = true;
		}

		return result;
	}

	/**
	 * データベースクローズ
	 */
	public static void databaseClose() {
		// Closes the shared connection for every caller; the next DAO request from any method
		// reopens it.
		DataBaseAdapter.close();
	}

	/**
	 * データベースオープン
	 * @param context
	 */
	public static void databaseOpen(Context context) {
		DataBaseAdapter.open(context);
	}

	/**
	 * コンテンツの手動しおり削除
	 * @param context
	 * @param contentId
	 */
	public static void deleteBookmarkByContent(Context context, String contentId) {
		// Only rows of the manual type are removed; automatic bookmarks for the content stay.
		DataBaseManager.deleteBookmarksByType(context, contentId, DataBaseConstants.BOOKMARK_TYPE_FLG_MANUAL);
	}

	/**
	 * テーブルクリア
	 * @param context
	 */
	public static void deleteCacheTable(Context context) {
		// Clears cachefiles and content_settings for every content; bookmarks and logs are kept.
		DataBaseAdapter.createCacheFilesDao(context).delete();
		DataBaseAdapter.createContentSettingsDao(context).delete();
	}

	/**
	 * テーブルクリア
	 * @param context
	 * @param contentId
	 */
	public static void deleteCacheTable(Context context, String contentId) {
		// Same two tables as above, limited to one content id.
		DataBaseAdapter.createCacheFilesDao(context).deleteByContent(contentId);
		DataBaseAdapter.createContentSettingsDao(context).deleteByContent(contentId);
	}

	/**
	 * Logs全削除
	 * @param context
	 */
	public static void deleteLog(Context context) {
		DataBaseAdapter.createLogsDao(context).delete();
	}

	/**
	 * コンテンツのLogs削除
	 * @param context
	 * @param contentId
	 */
	public static void deleteLog(Context context, String contentId) {
		DataBaseAdapter.createLogsDao(context).deleteByContent(contentId);
	}

	/**
	 * テーブルクリア
	 * @param context
	 */
	public static void deleteTables(Context context) {
		// Empties all four tables; each DAO request reopens the database if it was closed.
		DataBaseAdapter.createBookmarksDao(context).delete();
		DataBaseAdapter.createCacheFilesDao(context).delete();
		DataBaseAdapter.createContentSettingsDao(context).delete();
		DataBaseAdapter.createLogsDao(context).delete();
	}

	/**
	 * テーブルクリア
	 * @param context
	 * @param contentId
	 */
	public static void deleteTables(Context context, String contentId) {
		DataBaseAdapter.createBookmarksDao(context).deleteByContent(contentId);
		DataBaseAdapter.createCacheFilesDao(context).deleteByContent(contentId);
		DataBaseAdapter.createContentSettingsDao(context).deleteByContent(contentId);
		DataBaseAdapter.createLogsDao(context).deleteByContent(contentId);
	}

	/**
	 * しおり無効
	 * @param context
	 * @param contentId			// 処理対象コンテンツID
	 * @param pageId			// ページID
	 * @param pageNumber		// ページNo
	 */
	public static void disableBookmarkByPage(final Context context, final String contentId, final String pageId, final int pageNumber) {
		// Takes the manual path of saveBookmark, so an existing row for the page keeps its label,
		// comment, page image and registration date, while its flag, page number, device type and
		// update date are rewritten.
		DataBaseManager.saveBookmark( context, contentId, pageId, pageNumber, DataBaseConstants.BOOKMARK_TYPE_FLG_MANUAL, DataBaseConstants.ENABLED_NO );
	}

	/**
	 * しおりが有効なページのシート番号リストを取得
	 * @param context
	 * @param contentId			// 処理対象コンテンツID
	 * @return ArrayList<Integer>
	 */
	public static ArrayList<Integer> getBookmarkSheetList(Context context, String contentId) {
		// Distinct sheet numbers, in the order in which the first enabled page of each sheet
		// appears in the cursor.
		ArrayList<Integer> result = new ArrayList<Integer>();

		BookmarksDao bookmarksDao = DataBaseAdapter.createBookmarksDao(context);
		Cursor cursor = null;
		try {
			cursor = bookmarksDao.selectByContent(contentId);
			for( boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext() ) {
				// Disabled rows are skipped; so are pages that the loaded issue XML does not
				// define, checked below.
				if( cursor.getInt( cursor.getColumnIndex( "_validity" )) == DataBaseConstants.ENABLED_YES ) {
					String pageId = cursor.getString( cursor.getColumnIndex( "_page_id" ) );

					if( MrswLibraryManager.getInstance().getIssueXmlLoader().existPageId(pageId) == true ) {
						int sheetNo = MrswLibraryManager.getInstance().getIssueXmlLoader().getSheetNumberByPageId(pageId);
						// contains boxes sheetNo and compares by value, so several enabled pages
						// on one sheet yield one entry.
						if( result.contains(sheetNo) == false ) {
							result.add(sheetNo);
						}
					}
				}
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * コンテンツ設定取得
	 * @param contentId			// 処理対象コンテンツID
	 * @return ContentSettings
	 */
	public static ContentSettings getContentSettingsData(Context context, String contentId) {
		// Format 0 means no format filter.
		return getContentSettingsData(context, contentId, 0);
	}
	/**
	 * コンテンツ設定取得
	 * @param contentId			// 処理対象コンテンツID
	 * @param format			// コンテンツフォーマット（0の場合は指定なし）
	 * @return ContentSettings
	 */
	public static ContentSettings getContentSettingsData(Context context, String contentId, int format) {
		ContentSettings result = new ContentSettings(contentId);

		Cursor cursor = null;
		try {
			// Zero selects by content only; any other value also filters on the content format
			// column.
			if( format == 0 ) {
				cursor = DataBaseAdapter.createContentSettingsDao(context).selectByContent(contentId);
			} else {
				cursor = DataBaseAdapter.createContentSettingsDao(context).selectByContent(contentId, format);
			}

			// Only the first row is used when several match; the count and type columns are
			// declared TEXT in the schema and read with getInt, which converts numeric text.
			if( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				result.setFileCountMax( cursor.getInt( cursor.getColumnIndex( "_file_count_max" ) ) );
				result.setFileCountProgress( cursor.getInt( cursor.getColumnIndex( "_file_count_progress" ) ) );
				result.setLoadingType( cursor.getInt( cursor.getColumnIndex( "_loading_type" ) ) );
				result.setContentFormatType( cursor.getInt( cursor.getColumnIndex( "_content_format_type" ) ) );
			} else {
				// With no row, the counts and loading type are zero, and the format type keeps
				// whatever value the constructor gave it.
				result.setFileCountMax(0);
				result.setFileCountProgress(0);
				result.setLoadingType(0);
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 現在のページIDの取得
	 * @return String
	 */
	public static String getCurrentPageId(Context context) {
		// The page id comes from the automatic-type bookmark of the content held by
		// MrswLibraryManager, which setEnableBookmarkForState writes.
		String result = DataBaseAdapter.createBookmarksDao(context).getPageIdByTypeAuto( MrswLibraryManager.getInstance().getContentId() );
		return result;
	}

	/**
	 * 対象キャッシュファイルのハッシュ値取得
	 * @param contentId
	 * @param fileName
	 * @return String
	 */
	public static String getHash(Context context, String contentId, String fileName) {
		String result = null;
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createCacheFilesDao(context).selectByFilePath(contentId, fileName);
			// Null is returned when no row matches, which compareCacheFileHash treats as a
			// mismatch.
			if( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				result = cursor.getString( cursor.getColumnIndex( "_hash" ) );
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * コンテンツごとのIssue.xml方式のハッシュ値を取得する
	 * @param contentId
	 * @return String
	 */
	public static String getIssuehash(Context context, String contentId) {
		String result = null;
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createContentSettingsDao(context).selectByContent(contentId);
			// Null when the content has no settings row.
			if( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				result = cursor.getString( cursor.getColumnIndex( "_issue_hash" ) );
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * コンテンツごとの読み込む種別を取得する
	 * @param contentId
	 * @return int
	 */
	public static int getLoadingType(Context context, String contentId) {
		// Defaults to 0 when the content has no settings row.
		int result = 0;
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createContentSettingsDao(context).selectByContent(contentId);
			if( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				result = cursor.getInt( cursor.getColumnIndex( "_loading_type" ) );
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * コンテンツごとの最大ファイル数を取得する
	 * @param contentId
	 * @return int
	 */
	public static int getMax(Context context, String contentId, int format) {
		// Defaults to 1 while getProgress defaults to 0, so a content with no settings row for the
		// format is never reported complete by isCompletionRequest.
		int result = 1;

		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createContentSettingsDao(context).selectByContent(contentId, format);
			if( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				result = cursor.getInt( cursor.getColumnIndex( "_file_count_max" ) );
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * コンテンツごとの取得済みファイル数を取得する
	 * @param contentId
	 * @return int
	 */
	public static int getProgress(Context context, String contentId, int format) {
		int result = 0;

		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createContentSettingsDao(context).selectByContent(contentId, format);
			if( cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				result = cursor.getInt( cursor.getColumnIndex( "_file_count_progress" ) );
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 試し読みデータを取得する
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getTrialContentData(Context context) {
		ArrayList<String> result = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createContentSettingsDao(context).select();
			// Collects the content id of each row whose loading type is 2, with no deduplication,
			// so a content with several such rows appears several times.
			for( boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext() ) {
				int loadingType = cursor.getInt( cursor.getColumnIndex( "_loading_type" ) );
				// 読み込みタイプ2：試し読み
				if( loadingType == 2 ) {
					String contentId = cursor.getString( cursor.getColumnIndex( "_content_id" ) );
					result.add(contentId);
				}
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * ログの取得
	 * @param contentId			// 処理対象コンテンツID
	 * @return String
	 */
	public static String getWriteLogText(Context context, String contentId) {
		StringBuilder result = new StringBuilder();

		Cursor cursor = DataBaseAdapter.createLogsDao(context).selectByContent( contentId );
		try {
			String sepa = ",";
			// Each row becomes one line of eight comma-separated fields (date, content id, trial
			// flag, command, period, type, page range, info) ending in a newline; commas inside
			// info were already escaped by insertLog, so they do not split the field.
			for( boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext() ) {
				int actionCode = cursor.getInt( cursor.getColumnIndex( "_action_code" ) );
				// Command and period are both derived from the same action code.
				String command = MrswLogSupporter.shapeCommand(actionCode);
				String period = MrswLogSupporter.shapePeriod(actionCode);
				String logType = MrswLogSupporter.shapeType( cursor.getInt( cursor.getColumnIndex( "_type_code" ) ) );
				result.append( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_date" ) ) ) );
				result.append(sepa);
				result.append( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_content_id" ) ) ) );
				result.append(sepa);
				result.append( cursor.getInt( cursor.getColumnIndex( "_is_trial" ) ) );
				result.append(sepa);
				result.append( MrswTextUtils.getBlankIfEmpty(command) );
				result.append(sepa);
				result.append( MrswTextUtils.getBlankIfEmpty(period) );
				result.append(sepa);
				result.append( MrswTextUtils.getBlankIfEmpty(logType) );
				result.append(sepa);
				result.append( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_page_range" ) ) ) );
				result.append(sepa);
				result.append( MrswTextUtils.getBlankIfEmpty( cursor.getString( cursor.getColumnIndex( "_info" ) ) ) );
				result.append("\n");
			}
		} finally {
			if( cursor != null ) {
				cursor.close();
			}
		}

		return result.toString();
	}

	/**
	 *  キャッシュファイルリストの登録
	 * @param contentId
	 * @param filePath
	 * @param hash
	 */
	public static long insertCacheFiles(Context context, String contentId, String filePath, String hash) {
		return DataBaseAdapter.createCacheFilesDao(context).insert(contentId, filePath, hash);
	}

	/**
	 *  コンテンツ設定リストの登録
	 * @param contentId
	 * @param url
	 * @param fileSize
	 * @param fileCountMax
	 * @param fileCountProgress
	 * @param issuehash
	 * @param loadingType
	 * @param contentFormatType
	 * @return long
	 */
	public static long insertContentSettings(Context context, String contentId, String url, long fileSize, int fileCountMax, int fileCountProgress, String issuehash, int loadingType, int contentFormatType) {
		// No existing row is checked, so calling this twice for one content adds a second row, and
		// the read methods above then use whichever row the cursor returns first.
		ContentSettings value = new ContentSettings( contentId );
		value.setUrl( url );
		value.setFileSize( fileSize );
		value.setFileCountMax( fileCountMax );
		value.setFileCountProgress( fileCountProgress );
		value.setIssueHash( issuehash );
		value.setLoadingType( loadingType );
		value.setContentFormatType( contentFormatType );

		return DataBaseAdapter.createContentSettingsDao(context).insert(value);
	}

	/**
	 * 解析ログの挿入
	 * @param actionCode		// 処理コード
	 * @param loggingType		// タイプコード
	 * @param pageRange			// 閲覧ページ範囲
	 * @param info				// 付加情報
	 */
	public static void insertLog(final Context context, final int actionCode, final int loggingType, final String pageRange, final String info) {
		// The content id and trial flag come from MrswLibraryManager, so the entry is attributed
		// to the currently opened content.
		Logs value = new Logs();
		// 処理対象コンテンツID
		value.setContentId( MrswLibraryManager.getInstance().getContentId() );
		// 試し読みステータス
		value.setIsTrial( MrswLogSupporter.shapeIsTrial( MrswLibraryManager.getInstance().getLoadingType() ) );
		// 日付
		value.setDate( MrswDateUtils.getCurrentMillisecondString() );
		// 処理コード
		value.setActionCode(actionCode);
		// タイプコード
		value.setTypeCode(loggingType);
		// 閲覧ページ範囲
		value.setPageRange( MrswTextUtils.getBlankIfEmpty(pageRange) );
		// 付加情報
		if( TextUtils.isEmpty(info) ) {
			value.setInfo("");
		} else {
			// Backslashes are doubled before commas are escaped, so the backslash put before each
			// comma is not doubled again; for example a,b\c becomes a\,b\\c, which keeps the field
			// intact in the comma-separated text from getWriteLogText.
			value.setInfo( MrswTextUtils.getBlankIfEmpty( info.replace("\\", "\\\\").replace(",", "\\,") ) );
		}
		
		// The entry is built in every case but written only while logging is enabled.
		if( MrswLibraryManager.getInstance().isEnabledLogging() == true ) {
			DataBaseAdapter.createLogsDao(context).insert(value);
		}
	}

	/**
	 * しおりボタンの有効状態を判断する
	 * @param context
	 * @param sheetNo		// シート番号
	 * @param pageGap		// ページギャップ
	 * @return boolean
	 */
	public static boolean isActiveBookmarkButton(Context context, int sheetNo, final boolean pageGap) {
		boolean result = false;

		// A null page list, meaning the loader returned none for the sheet, yields false.
		ArrayList<String> pageIdList = MrswLibraryManager.getInstance().getIssueXmlLoader().getPageIdList( sheetNo, pageGap );
		if( pageIdList != null ) {
			int count = pageIdList.size();
			for( int i = 0; i < count; i++ ) {
				// しおり有効状態を取得
				int validity = DataBaseManager.getBookmarkValidity( context, pageIdList.get(i) );
				if( validity == DataBaseConstants.ENABLED_YES ) {
					return true;
				}
			}
		}

		return result;
	}

	/**
	 * 読み込み設定通りのコンテンツの取得完了をファイル数で比較
	 * @param contentId
	 * @param contentFormatType
	 * @return boolean
	 */
	public static boolean isCompletionRequest(Context context, final String contentId, final String contentFormatType) {
		boolean result = false;
		// Example: with no settings row for the format, max is 1 and progress is 0, so the result
		// is false; with max 10 and progress 10 it is true.
		int format = ContentSettings.convertContentFormatType(contentFormatType);
		int max = DataBaseManager.getMax( context, contentId, format );
		int progress = DataBaseManager.getProgress( context, contentId, format );
		if( max == progress ) {
			result = true;
		}

		return result;
	}

	/**
	 * 同期情報からのしおり登録
	 * @param context
	 * @param contentId		// 処理対象コンテンツID
	 * @param properties	// 同期情報
	 */
	public static void setBookmarkForSyncData(Context context, String contentId, MrswBookmarksProperty[] properties) {
		// 対象コンテンツのしおり情報を削除する
		DataBaseManager.deleteBookmarkByContent( context, contentId );

		// 同期情報からしおり登録
		int size = properties.length;
		// Manual bookmarks were deleted just above, so each property is inserted fresh as a manual
		// row, with both dates taken from its datetime, while automatic rows stay; properties must
		// be non-null, and an empty array leaves the content with no manual bookmarks.
		for( int index = 0; index < size; index++ ) {
			// しおり情報抜出
			MrswBookmarksProperty property = properties[index];

			// 登録データ作成
			Bookmarks value = new Bookmarks();
			value.setContentId( contentId );
			value.setPageId( property.getDocumentState().getPageId() );
			value.setPageNumber( property.getDocumentState().getPageNumber() );
			value.setType( DataBaseConstants.BOOKMARK_TYPE_FLG_MANUAL );
			value.setComment( property.getComment() );
			value.setDeviceType( property.getDeviceType() );
			value.setEnabled( property.getEnabled() );
			value.setUpdateDate( property.getDatetime() );
			value.setRegistrationDate( property.getDatetime() );
			value.setLabel( property.getLabel() );
			value.setPageImage( property.getImagePath() );

			// しおり情報の登録
			DataBaseAdapter.createBookmarksDao(context).insert(value);
		}
	}

	/**
	 * しおり有効
	 * @param context
	 * @param contentId			// 処理対象コンテンツID
	 * @param pageId			// ページID
	 * @param pageNumber		// ページNo
	 */
	public static void setEnableBookmarkForState(final Context context, final String contentId, final String pageId, final int pageNumber) {
		// Saves with the automatic type, so each call inserts a new enabled row with blank
		// metadata instead of updating an earlier row.
		DataBaseManager.saveBookmark( context, contentId, pageId, pageNumber, DataBaseConstants.BOOKMARK_TYPE_FLG_AUTO, DataBaseConstants.ENABLED_YES );
	}

	/**
	 * しおりの判断をして登録処理に流す
	 * @param context
	 * @param sheetNo		// シート番号
	 * @param pageGap		// ページギャップ
	 */
	public static void toggleBookmarkForSelectPage(Context context, String contentId, int sheetNo, final boolean pageGap) {
		// The sheet state is read once, before the loop, so every page on the sheet gets the same
		// new state: if any page is enabled, all are disabled, otherwise all are enabled; for
		// example, pages A enabled and B disabled both end up disabled.
		boolean isActive = DataBaseManager.isActiveBookmarkButton( context, sheetNo, pageGap );
		ArrayList<String> pageIdList = MrswLibraryManager.getInstance().getIssueXmlLoader().getPageIdList( sheetNo, pageGap );
		if( pageIdList != null ) {
			int size = pageIdList.size();
			for( int index = 0; index < size; index++ ) {
				// The loader's page number is shifted by one before saving, so a loader value of 0
				// is stored as page 1.
				int pageNumber = MrswLibraryManager.getInstance().getIssueXmlLoader().getPageNumberByPageId( pageIdList.get(index) );
				if( isActive == true ) {
					// 無効
					DataBaseManager.saveBookmark( context, contentId, pageIdList.get(index), pageNumber + 1, DataBaseConstants.BOOKMARK_TYPE_FLG_MANUAL, DataBaseConstants.ENABLED_NO );

				} else {
					// 有効
					DataBaseManager.saveBookmark( context, contentId, pageIdList.get(index), pageNumber + 1, DataBaseConstants.BOOKMARK_TYPE_FLG_MANUAL, DataBaseConstants.ENABLED_YES );

				}
			}

			// The flag is raised whenever the sheet had a page list, even an empty one, and stays
			// untouched when the list was null.
			MrswLibraryManager.getInstance().setUpdateBookmark(true);
		}
	}
}
