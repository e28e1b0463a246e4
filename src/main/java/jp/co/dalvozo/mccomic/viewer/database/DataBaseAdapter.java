/*
 * Keeps one process-wide SQLite connection and one contents DAO in static fields, opening the
 * database lazily through a nested SQLiteOpenHelper. Callers go through createContentsDao, which
 * opens the connection if needed and then hands back a DAO bound to it, reusing the cached one.
 * close drops both, so the next call builds a fresh connection and a fresh DAO. The three entry
 * points are synchronized on the class, so opening, closing and DAO creation never interleave.
 */
package jp.co.dalvozo.mccomic.viewer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.dalvozo.mccomic.viewer.database.tables.Contents;
import jp.co.dalvozo.mccomic.viewer.database.tables.ContentsDao;
import jp.co.dalvozo.mccomic.viewer.database.tables.ContentsDaoImpl;

class DataBaseAdapter
{
	/**
	 * Cached DAO that wraps whichever database object was current when it was built, so it must be
	 * cleared whenever that connection goes away.
	 */
	private static ContentsDao contentsDao = null;
	private static SQLiteDatabase database = null;
	
	/**
	 * A non-null reference can still point at a closed database, so the object itself is asked as
	 * well.
	 */
	private static boolean isDatabaseOpen()
	{
		return database != null
				&& database.isOpen() == true;
	}

	public synchronized static void close()
	{
		if (isDatabaseOpen() == true)
		{
			database.close();
			database = null;
		}
		
		// Cleared even when the database was already closed, so a DAO holding an old connection
		// never carries over to a new one.
		contentsDao = null;
	}
	
	public synchronized static ContentsDao createContentsDao(final Context context)
	{
		open(context);
		
		if (contentsDao == null)
			contentsDao = new ContentsDaoImpl(database);

		return contentsDao;
	}
	
	public synchronized static void open(final Context context)
	{
		// Reopens only when needed; getWritableDatabase runs onCreate or onUpgrade through the
		// helper before returning.
		if (isDatabaseOpen() == false)
			database = (new DatabaseHelper(context)).getWritableDatabase();
	}
	
	@Override
	protected void finalize()
	{
		close();
	}
	
	private final static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(final Context context)
		{
			// Schema version 1; raising this number makes the framework call onUpgrade on devices
			// that already have the file.
			super(context, "MrswViewer.db", null, 1);
		}
		
		@Override
		public void onCreate(final SQLiteDatabase db)
		{
			createContentsTable(db, 0, 1);
		}
	 
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			// Upgrade reuses the creation statement, so an existing table keeps its columns and
			// rows unchanged.
			createContentsTable(db, oldVersion, newVersion);
		}
		
		private static void createContentsTable(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			final StringBuilder sqlBuilder = new StringBuilder();
			
			// IF NOT EXISTS makes the statement harmless when the table is already there, which is
			// what lets onUpgrade call it.
			sqlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(Contents.TABLE_NAME).append(" ( ");
			sqlBuilder.append(Contents._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sqlBuilder.append(Contents.COLUMN_CONTENT_ID).append(" TEXT NOT NULL, ");
			// -- DocumentRoot --
			sqlBuilder.append(Contents.COLUMN_URL).append(" TEXT, ");
			sqlBuilder.append(Contents.COLUMN_SERVER_PORTNO).append(" INTEGER, ");
			sqlBuilder.append(Contents.COLUMN_SERVER_ACCOUNT).append(" TEXT, ");
			sqlBuilder.append(Contents.COLUMN_SERVER_PASSWORD).append(" TEXT, ");
			sqlBuilder.append(Contents.COLUMN_DATE).append(" TEXT );");

			db.execSQL(sqlBuilder.toString());
		}
	}
}
