/*
 * SQLite implementation of ContentsDao over a database handle supplied by its creator, which keeps
 * the job of opening and closing it. The delete and select methods bind the content id as a query
 * parameter instead of splicing it into the SQL. insert runs a delete and then an insert in one
 * transaction, so after an insert that content id has exactly one row. Both select methods return
 * every column, sorted by the date text in descending order.
 */
package jp.co.dalvozo.mccomic.viewer.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class ContentsDaoImpl implements ContentsDao
{
	private SQLiteDatabase database = null;
	
	public ContentsDaoImpl(final SQLiteDatabase database)
	{
		this.database = database;
	}
	
	@Override
	public int delete()
	{
		// A null where clause deletes all rows; the return value is how many were removed.
		return database.delete(Contents.TABLE_NAME, null, null);
	}
	
	@Override
	public int deleteByContent(final String contentId)
	{
		final String[] whereArgs = { contentId, };
		
		return database.delete(Contents.TABLE_NAME,
				Contents.COLUMN_CONTENT_ID + " = ?", whereArgs);
	}
	
	@Override
	public long insert(final Contents contents)
	{
		long rowId;

		// The transaction makes the delete and the insert atomic: if anything throws before the
		// commit mark, endTransaction rolls back and the earlier row survives.
		database.beginTransaction();
		
		try
		{
			// The schema has no unique constraint on the content id, so this delete is what keeps
			// one row per id.
			deleteByContent(contents.getContentId());

			SQLiteStatement statement = database.compileStatement(
					"INSERT INTO " + Contents.TABLE_NAME + " (" +
					Contents.COLUMN_CONTENT_ID + ", " +
					Contents.COLUMN_URL + ", " +
					Contents.COLUMN_SERVER_PORTNO + ", " +
					Contents.COLUMN_SERVER_ACCOUNT + ", " +
					Contents.COLUMN_SERVER_PASSWORD + ", " +
					Contents.COLUMN_DATE + ") VALUES (?, ?, ?, ?, ?, ?);");
			try
			{
				statement.bindString(1, contents.getContentId());
				statement.bindString(2, contents.getUrl());
				statement.bindLong(3, (long)contents.getPortNo());
				statement.bindString(4, contents.getAccount());
				statement.bindString(5, contents.getPassword());
				statement.bindString(6, contents.getDate());
				// executeInsert returns the new row's _ID, or -1 if the insert failed.
				rowId = statement.executeInsert();
			}
			finally
			{
				// Closed in its own finally so the compiled statement is released even when
				// binding or execution throws.
				statement.close();
			}
			// Without this mark, endTransaction would roll back both the delete and the insert.
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
		}

		return rowId;
	}
	
	@Override
	public int releaseMemory()
	{
		return SQLiteDatabase.releaseMemory();
	}
	
	@Override
	public Cursor select()
	{		
		final String[] columns = {
				Contents._ID,
				Contents.COLUMN_CONTENT_ID,				
				Contents.COLUMN_URL,						
				Contents.COLUMN_SERVER_PORTNO,			
				Contents.COLUMN_SERVER_ACCOUNT,		
				Contents.COLUMN_SERVER_PASSWORD,		
				Contents.COLUMN_DATE
		};
		
		// Sorting on the date text gives newest-first order because the stored pattern is year
		// first and zero padded.
		return database.query(Contents.TABLE_NAME,
				columns,
				null, null,
				null, null,
				Contents.COLUMN_DATE + " DESC");
	}
	
	@Override
	public Cursor selectByContent(final String contentId)
	{
		final String[] columns = {
				Contents._ID,
				Contents.COLUMN_CONTENT_ID,				
				Contents.COLUMN_URL,						
				Contents.COLUMN_SERVER_PORTNO,			
				Contents.COLUMN_SERVER_ACCOUNT,		
				Contents.COLUMN_SERVER_PASSWORD,		
				Contents.COLUMN_DATE
		};
		
		String[] whereArgs = { contentId, };
		
		return database.query(Contents.TABLE_NAME,
				columns,
				Contents.COLUMN_CONTENT_ID + " = ?", whereArgs,
				null, null,
				Contents.COLUMN_DATE + " DESC");
	}

}
