/*
 * Runs SQL against the bookmarks table on an SQLiteDatabase handed in at construction. Queries
 * filter by content id and by the _type column, using type 1 for the per-content and per-page
 * lists and type 0 for the Auto lookups. insert adds a full row and update rewrites three columns
 * of the rows matching content, page and type; both wrap their write in a transaction.
 */
package jp.co.dalvozo.library.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class BookmarksDaoImpl implements BookmarksDao {
	/**
	 * Neither opened nor closed here; its lifetime belongs to whoever built this object.
	 */
	private SQLiteDatabase database;

	public BookmarksDaoImpl(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public int delete() {
		// A null where clause removes every row of the table, whatever the content or type.
		return database.delete(Bookmarks.TABLE_NAME, null, null);
	}

	@Override
	public int deleteByContent(String contentId) {
		return database.delete(
				Bookmarks.TABLE_NAME,
				Bookmarks.COLUMN_CONTENT_ID + " = ?",
				new String[] { contentId }
				);
	}

	@Override
	public int deleteByType(String contentId, int type) {
		// Removes only one content's rows of one type, e.g. type 0 drops the rows
		// selectByContentAuto returns and keeps the type 1 bookmarks.
		return database.delete(
				Bookmarks.TABLE_NAME,
				Bookmarks.COLUMN_CONTENT_ID + " = ? AND " + Bookmarks.COLUMN_TYPE + " = ?",
				new String[] { contentId, String.valueOf(type) }
				);
	}

	@Override
	public int getCountByPage(String contentId, String pageId) {
		// Counts the type 1 rows of one content and page; the projected columns do not affect the
		// count. The cursor is closed here, so callers receive only the number.
		Cursor cursor = database.query(
				Bookmarks.TABLE_NAME,
				new String[] { Bookmarks._ID, Bookmarks.COLUMN_ENABLED },
				Bookmarks.COLUMN_CONTENT_ID + " = ? AND " + Bookmarks.COLUMN_PAGE_ID + " = ? AND " + Bookmarks.COLUMN_TYPE + " = ?",
				new String[] { contentId, pageId, "1" },
				null, null, null
				);
		
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	@Override
	public String getPageIdByTypeAuto(String contentId) {
		// Ordering by _id descending makes moveToFirst land on the type 0 row with the highest
		// _id; with no match the empty string is returned, never null.
		Cursor cursor = database.query(
				Bookmarks.TABLE_NAME,
				new String[] { Bookmarks.COLUMN_PAGE_ID },
				Bookmarks.COLUMN_CONTENT_ID + " = ? AND " + Bookmarks.COLUMN_TYPE + " = ?",
				new String[] { contentId, "0" },
				null, null, Bookmarks._ID + " DESC"
				);
		
		String pageId = "";
		if (cursor.moveToFirst())
			pageId = cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID));
		
		cursor.close();
		
		return pageId;
	}

	@Override
	public long insert(Bookmarks bookmarks) {
		// endTransaction in the finally commits only if setTransactionSuccessful was reached, so
		// an exception while compiling or binding rolls the insert back.
		database.beginTransaction();
		
		long rowId;
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement(
					"INSERT INTO " + Bookmarks.TABLE_NAME + " (" +
							Bookmarks.COLUMN_CONTENT_ID + ", " +
							Bookmarks.COLUMN_PAGE_ID + ", " +
							Bookmarks.COLUMN_PAGE_NUMBER + ", " +
							Bookmarks.COLUMN_PAGE_IMAGE + ", " +
							Bookmarks.COLUMN_TYPE + ", " +
							Bookmarks.COLUMN_LABEL + ", " +
							Bookmarks.COLUMN_COMMENT + ", " +
							Bookmarks.COLUMN_DEVICE_TYPE + ", " +
							Bookmarks.COLUMN_ENABLED + ", " +
							Bookmarks.COLUMN_UPDATE_DATE + ", " +
							Bookmarks.COLUMN_REGISTRATION_DATE +
							") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			
			// SQLiteStatement.bindString rejects null, so every string getter must yield a
			// non-null value; the bindLong calls unbox the Integer getters and throw if
			// pageNumber, type or enabled was never set.
			statement.bindString(1, bookmarks.getContentId());
			statement.bindString(2, bookmarks.getPageId());
			statement.bindLong(3, bookmarks.getPageNumber());
			statement.bindString(4, bookmarks.getPageImage());
			statement.bindLong(5, bookmarks.getType());
			statement.bindString(6, bookmarks.getLabel());
			statement.bindString(7, bookmarks.getComment());
			statement.bindString(8, bookmarks.getDeviceType());
			statement.bindLong(9, bookmarks.getEnabled());
			statement.bindString(10, bookmarks.getUpdateDate());
			statement.bindString(11, bookmarks.getRegistrationDate());
			
			// executeInsert returns the new row id, or -1 if the insert fails without throwing.
			rowId = statement.executeInsert();
			
			database.setTransactionSuccessful();
		} finally {
			if (statement != null)
				statement.close();
			database.endTransaction();
		}

		return rowId;
	}

	@Override
	public int releaseMemory() {
		// SQLiteDatabase.releaseMemory is static, so it acts on SQLite memory for the whole
		// process, not only on this database.
		return SQLiteDatabase.releaseMemory();
	}

	@Override
	public Cursor selectByContent(String contentId) {
		// Sorted by page number so the bookmark arrays built from it come out in page order; the
		// caller must close the returned cursor.
		return database.query(
				Bookmarks.TABLE_NAME,
				new String[] { Bookmarks._ID, Bookmarks.COLUMN_CONTENT_ID, Bookmarks.COLUMN_PAGE_ID, Bookmarks.COLUMN_PAGE_NUMBER, Bookmarks.COLUMN_PAGE_IMAGE, Bookmarks.COLUMN_TYPE, Bookmarks.COLUMN_LABEL, Bookmarks.COLUMN_COMMENT, Bookmarks.COLUMN_DEVICE_TYPE, Bookmarks.COLUMN_ENABLED, Bookmarks.COLUMN_UPDATE_DATE, Bookmarks.COLUMN_REGISTRATION_DATE },
				Bookmarks.COLUMN_CONTENT_ID + " = ? AND " + Bookmarks.COLUMN_TYPE + " = ?",
				new String[] { contentId, "1" },
				null, null, Bookmarks.COLUMN_PAGE_NUMBER + " ASC"
				);
	}

	@Override
	public Cursor selectByContentAuto(String contentId) {
		// Sorted by _id ascending; the document-state readers keep the last row, which is the one
		// with the highest _id.
		return database.query(
				Bookmarks.TABLE_NAME,
				new String[] { Bookmarks._ID, Bookmarks.COLUMN_CONTENT_ID, Bookmarks.COLUMN_PAGE_ID, Bookmarks.COLUMN_PAGE_NUMBER, Bookmarks.COLUMN_PAGE_IMAGE, Bookmarks.COLUMN_TYPE, Bookmarks.COLUMN_LABEL, Bookmarks.COLUMN_COMMENT, Bookmarks.COLUMN_DEVICE_TYPE, Bookmarks.COLUMN_ENABLED, Bookmarks.COLUMN_UPDATE_DATE, Bookmarks.COLUMN_REGISTRATION_DATE },
				Bookmarks.COLUMN_CONTENT_ID + " = ? AND " + Bookmarks.COLUMN_TYPE + " = ?",
				new String[] { contentId, "0" },
				null, null, Bookmarks._ID + " ASC"
				);
	}

	@Override
	public Cursor selectByPage(String contentId, String pageId) {
		// Same projection and order as selectByContent, narrowed to a single page of the content.
		return database.query(
				Bookmarks.TABLE_NAME,
				new String[] { Bookmarks._ID, Bookmarks.COLUMN_CONTENT_ID, Bookmarks.COLUMN_PAGE_ID, Bookmarks.COLUMN_PAGE_NUMBER, Bookmarks.COLUMN_PAGE_IMAGE, Bookmarks.COLUMN_TYPE, Bookmarks.COLUMN_LABEL, Bookmarks.COLUMN_COMMENT, Bookmarks.COLUMN_DEVICE_TYPE, Bookmarks.COLUMN_ENABLED, Bookmarks.COLUMN_UPDATE_DATE, Bookmarks.COLUMN_REGISTRATION_DATE },
				Bookmarks.COLUMN_CONTENT_ID + " = ? AND " + Bookmarks.COLUMN_PAGE_ID + " = ? AND " + Bookmarks.COLUMN_TYPE + " = ?",
				new String[] { contentId, pageId, "1" },
				null, null, Bookmarks.COLUMN_PAGE_NUMBER + " ASC"
				);
	}

	@Override
	public long update(Bookmarks bookmarks) {
		database.beginTransaction();
		
		try {
			// Only device type, enabled and update date are written; content id, page id and type
			// form the match key and every other column keeps its stored value. When no row
			// matches, nothing changes.
			ContentValues values = new ContentValues();
			values.put(Bookmarks.COLUMN_DEVICE_TYPE, bookmarks.getDeviceType());
			values.put(Bookmarks.COLUMN_ENABLED, bookmarks.getEnabled());
			values.put(Bookmarks.COLUMN_UPDATE_DATE, bookmarks.getUpdateDate());
	
			database.update(
					Bookmarks.TABLE_NAME,
					values,
					Bookmarks.COLUMN_CONTENT_ID + " = ? AND " + Bookmarks.COLUMN_PAGE_ID + " = ? AND " + Bookmarks.COLUMN_TYPE + " = ?",
					new String[] { bookmarks.getContentId(), bookmarks.getPageId(), String.valueOf(bookmarks.getType()) }
					);
			
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		
		// Always 0L; the row count from database.update is not passed on, so callers cannot tell
		// whether a row changed.
		return 0L;
	}

}
