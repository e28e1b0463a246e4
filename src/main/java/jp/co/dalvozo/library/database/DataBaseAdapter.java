/*
 * Keeps one process-wide SQLite connection and one cached instance of each table DAO in static
 * fields. The database is opened lazily whenever a DAO is requested. Every public method is static
 * synchronized, so all of them lock on the class object and all callers share the same handle.
 * Each create method first calls open, which reopens the connection and discards cached DAOs if it
 * was closed, then builds a DAO on the current handle when none is cached. close releases the
 * connection and drops every DAO, so the next request rebuilds them, and the nested helper defines
 * the four tables and the version-based upgrade.
 */
package jp.co.dalvozo.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.dalvozo.library.database.tables.BookmarksDao;
import jp.co.dalvozo.library.database.tables.BookmarksDaoImpl;
import jp.co.dalvozo.library.database.tables.CacheFilesDao;
import jp.co.dalvozo.library.database.tables.CacheFilesDaoImpl;
import jp.co.dalvozo.library.database.tables.ContentSettingsDao;
import jp.co.dalvozo.library.database.tables.ContentSettingsDaoImpl;
import jp.co.dalvozo.library.database.tables.LogsDao;
import jp.co.dalvozo.library.database.tables.LogsDaoImpl;

public class DataBaseAdapter {
	/** クラス情報出力用タグ */
	private static final String TAG = DataBaseAdapter.class.getSimpleName();

	/** DBバージョン */
	private static final int VERSION = 2;

	/** DB名 */
	private static final String DATABASE_NAME = "MrswViewerLib.db";

	/** SQLiteDatabase */
	private static SQLiteDatabase mDatabase = null;

	/** BookmarksDAO */
	private static BookmarksDao mBookmarksDao = null;

	/** CacheFilesDAO */
	private static CacheFilesDao mCacheFilesDao = null;

	/** ContentSettingsDAO */
	private static ContentSettingsDao mContentSettingsDao = null;

	/** LogsDAO */
	private static LogsDao mLogsDao = null;

	/**
	 * データベースの起動有無
	 * @return boolean
	 */
    private static boolean isDatabaseOpen() {
    	// A null handle counts as closed, so the first call, or a call after close, makes open
    	// create a new connection.
    	if( DataBaseAdapter.mDatabase == null ) {
    		return false;
    	} else {
    		return DataBaseAdapter.mDatabase.isOpen();
    	}
    }

    /**
     * データベースのクローズ
     */
    public static synchronized void close() {
        if( DataBaseAdapter.isDatabaseOpen() ) {
        	DataBaseAdapter.mDatabase.close();
        	// Nulling the field after closing makes the next open build a fresh connection instead
        	// of reusing a closed object.
        	DataBaseAdapter.mDatabase = null;
        }

        // The DAOs are dropped even when the connection was already closed, because each wraps the
        // old handle and must not outlive it.
        DataBaseAdapter.mBookmarksDao = null;
        DataBaseAdapter.mCacheFilesDao = null;
        DataBaseAdapter.mContentSettingsDao = null;
        DataBaseAdapter.mLogsDao = null;
    }

    /**
     * BookmarksDAOの作成
     * @param context
     */
    public static synchronized BookmarksDao createBookmarksDao(Context context) {
    	// open runs on every call, so a DAO is never handed out for a closed connection; if open
    	// had to reconnect, it already cleared this cache, and a new DAO is built below on the new
    	// handle.
    	DataBaseAdapter.open(context);
    	if( DataBaseAdapter.mBookmarksDao == null ) {
    		DataBaseAdapter.mBookmarksDao = new BookmarksDaoImpl(DataBaseAdapter.mDatabase);
    	}
    	return DataBaseAdapter.mBookmarksDao;
    }

    public static synchronized CacheFilesDao createCacheFilesDao(Context context) {
    	DataBaseAdapter.open(context);
    	if( DataBaseAdapter.mCacheFilesDao == null ) {
    		DataBaseAdapter.mCacheFilesDao = new CacheFilesDaoImpl(DataBaseAdapter.mDatabase);
    	}
    	return DataBaseAdapter.mCacheFilesDao;
    }

    public static synchronized ContentSettingsDao createContentSettingsDao(Context context) {
    	DataBaseAdapter.open(context);
    	if( DataBaseAdapter.mContentSettingsDao == null ) {
    		DataBaseAdapter.mContentSettingsDao = new ContentSettingsDaoImpl(DataBaseAdapter.mDatabase);
    	}
    	return DataBaseAdapter.mContentSettingsDao;
    }

    public static synchronized LogsDao createLogsDao(Context context) {
    	DataBaseAdapter.open(context);
    	if( DataBaseAdapter.mLogsDao == null ) {
    		DataBaseAdapter.mLogsDao = new LogsDaoImpl(DataBaseAdapter.mDatabase);
    	}
    	return DataBaseAdapter.mLogsDao;
    }

    /**
     * データベースの起動
     * @param context
     */
    public static synchronized void open(Context context) {
    	// The cached DAOs are cleared before the new handle is assigned because each was built on
    	// the previous, now closed, handle; getWritableDatabase creates the file and tables on
    	// first use, or runs onUpgrade when VERSION is newer than the stored version.
    	if( DataBaseAdapter.isDatabaseOpen() == false ) {
    		DataBaseAdapter.mBookmarksDao = null;
    		DataBaseAdapter.mCacheFilesDao = null;
    		DataBaseAdapter.mContentSettingsDao = null;
    		DataBaseAdapter.mLogsDao = null;
    		DataBaseAdapter.mDatabase = (new DatabaseHelper(context)).getWritableDatabase();
    	}
    }

    @Override
    protected void finalize() {
    	// This calls the static close, so it shuts the shared connection for every user of the
    	// class, not only for this instance.
    	DataBaseAdapter.close();
    }

    /***********************************************************************************************
     * Private Classes
     **********************************************************************************************/

	/**
	 * データベースオープンヘルパ
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * コンストラクタ
		 * @param context
		 */
		public DatabaseHelper(Context context) {
			// A null cursor factory makes the framework use its default cursors.
			super(context, DATABASE_NAME, null, VERSION);
		}

		/**
		 * 作成処理
		 * @param db
		 */
		private static void createTables(SQLiteDatabase db) {
			{
				/**
				 * BookmarksTable
				 */
				String sql = "CREATE TABLE IF NOT EXISTS "
						+ "bookmarks"
						+ " ( "
							+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "	// 連番
							+ "_content_id" + " TEXT NOT NULL, "				// 処理対象コンテンツID
							+ "_page_id" + " TEXT, "							// ページID
							+ "_page_number" + " INTEGER, "						// ページNo
							+ "_page_image" + " TEXT, "							// 登録時ページ画像パス
							+ "_type" + " INTEGER, "							// しおりの種類
							+ "_label" + " TEXT, "								// ラベル
							+ "_comment" + " TEXT, "							// コメント
							+ "_device_type" + " TEXT, "						// 端末タイプ
							+ "_validity" + " INTEGER, "						// しおりの有効フラグ（0：無効、1：有効）
							+ "_update_date" + " TEXT, "						// 更新日時
							+ "_registration_date" + " TEXT"					// 登録日時
						+ " );";
				// Every statement here uses IF NOT EXISTS, so running this on an existing database
				// creates only the missing tables and indexes and leaves existing rows untouched;
				// onUpgrade depends on that.
				db.execSQL(sql);
			}

			{
				/**
				 * ファイルキャッシュ用
				 */
				String sql = "CREATE TABLE IF NOT EXISTS "
							+ "cachefiles"
							+ " ( "
								+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "	// 連番
								+ "_content_id" + " TEXT NOT NULL, "				// 処理対象コンテンツID
								+ "_file_path" + " TEXT, "							// ファイルパス
								+ "_hash" + " TEXT"									// ハッシュ
							+ " );";
				db.execSQL(sql);

				// The composite index is ordered by content id, then file path, so it serves
				// queries that filter on content id alone or on content id together with file
				// path.
				sql = "CREATE INDEX IF NOT EXISTS "
							+ "cachefiles"
							+ "_idx"
							+ " ON "
							+ "cachefiles"
							+ " ( "
								+ "_content_id" + " , "
								+ "_file_path"
							+ " );";
				db.execSQL(sql);
			}

			{
				/**
				 * ダウンロード設定用
				 */
				String sql = "CREATE TABLE IF NOT EXISTS "
						+ "content_settings"
						+ " ( "
							+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "	// 連番
							+ "_content_id" + " TEXT NOT NULL, "				// 処理対象コンテンツID
							+ "_url" + " TEXT, "								// コンテンツURL
							+ "_file_size" + " TEXT, "							// コンテンツファイルサイズ
							+ "_file_count_max" + " TEXT, "						// コンテンツ総ファイル数
							+ "_file_count_progress" + " TEXT, "				// 取得済みファイル数
							+ "_issue_hash" + " TEXT, "							// issueのハッシュ値
							+ "_loading_type" + " TEXT, "						// 読み込みタイプ
							+ "_content_format_type" + " TEXT"					// コンテンツフォーマット
						+ " );";
				db.execSQL(sql);
			}

			{
				/**
				 * ログ用
				 */
				String sql = "CREATE TABLE IF NOT EXISTS "
						+ "logs"
						+ " ( "
							+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "	// 連番
							+ "_content_id" + " TEXT NOT NULL, "				// 処理対象コンテンツID
							+ "_is_trial" + " INTEGER, "						// 試し読みステータス
							+ "_date" + " TEXT, "								// 日付
							+ "_action_code" + " INTEGER, "						// 処理コード
							+ "_type_code" + " INTEGER, "						// タイプコード
							+ "_page_range" + " TEXT, "							// 閲覧ページ範囲
							+ "_info" + " TEXT"									// 付加情報
						+ " );";
				db.execSQL(sql);
			}
		}

		/**
		 * onCreate
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		/**
		 * onUpgrade
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Databases below version 2 lose the logs table along with its rows; for example an
			// upgrade from 1 to 2 drops logs, and createTables below recreates it with the current
			// columns, while bookmarks, cachefiles and content_settings keep their data.
			if( oldVersion < 2 ) {
				db.beginTransaction();
				try {
	                String sql = "DROP TABLE IF EXISTS " + "logs" + ";";
	                db.execSQL(sql);

		            // Without this mark, endTransaction would roll the drop back.
		            db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			// This runs on every upgrade path, so any table missing after the drop, or missing for
			// any other reason, is created again.
			createTables(db);
		}
	}
}
