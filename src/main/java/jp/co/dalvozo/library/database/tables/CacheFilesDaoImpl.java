/*
 * Stores rows of content id, file path and hash in the cachefiles table. Each insert first deletes
 * the rows with the same content id and file path inside its own transaction, so an insert acts as
 * a replace and leaves a single row for that pair. The list variant puts the whole batch into one
 * transaction and reuses one compiled statement; only the three-argument variant calls
 * releaseMemory afterwards.
 */
package jp.co.dalvozo.library.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class CacheFilesDaoImpl implements CacheFilesDao {
	private SQLiteDatabase database;

	public CacheFilesDaoImpl(SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public int delete() {
		return database.delete(CacheFiles.TABLE_NAME, null, null);
	}

	@Override
	public int deleteByContent(String contentId) {
		return database.delete(
				CacheFiles.TABLE_NAME,
				CacheFiles.COLUMN_CONTENT_ID + " = ?",
				new String[] { contentId }
				);
	}
	
	/**
	 * Not declared in CacheFilesDao, so it is reachable only through this class; the insert
	 * methods use it to clear an earlier entry for the same path.
	 */
	public int deleteByFilePath(String contentId, String filePath) {
		return database.delete(
				CacheFiles.TABLE_NAME,
				CacheFiles.COLUMN_CONTENT_ID + " = ? AND " + CacheFiles.COLUMN_FILE_PATH + " = ?",
				new String[] { contentId, filePath }
				);
	}

	@Override
	public long insert(String contentId, String filePath, String hash) {
		database.beginTransaction();
		
		long rowId;
		try {
			// Because the delete runs inside the transaction, a failing insert rolls it back as
			// well and the old row is kept.
			deleteByFilePath(contentId, filePath);

			String sql =
					"INSERT INTO " + CacheFiles.TABLE_NAME + " (" +
							CacheFiles.COLUMN_CONTENT_ID + ", " +
							CacheFiles.COLUMN_FILE_PATH + ", " +
							CacheFiles.COLUMN_HASH +
							") VALUES (?, ?, ?);";
			
			SQLiteStatement statement = database.compileStatement(sql);
			
			try {
			statement.bindString(1, contentId);
			statement.bindString(2, filePath);
			statement.bindString(3, hash);
			
			rowId = statement.executeInsert();
			
			// Flagged successful before clearBindings and close; endTransaction in the outer
			// finally then commits the delete and the insert together.
			database.setTransactionSuccessful();
			
			statement.clearBindings();
			} finally {
				statement.close();
			}
		} finally {
			database.endTransaction();
		}
		
		// Runs only after the transaction has ended.
		releaseMemory();

		return rowId;
	}

	@Override
	public long insert(ArrayList<CacheFiles> files) {
		database.beginTransaction();
		
		// Starts at 0, so an empty list returns 0 and commits an empty transaction; otherwise the
		// result is the row id of the last insert only.
		long rowId = 0;
		try {
			String sql =
					"INSERT INTO " + CacheFiles.TABLE_NAME + " (" +
							CacheFiles.COLUMN_CONTENT_ID + ", " +
							CacheFiles.COLUMN_FILE_PATH + ", " +
							CacheFiles.COLUMN_HASH +
							") VALUES (?, ?, ?);";
			
			SQLiteStatement statement = database.compileStatement(sql);

			try {
			for(CacheFiles cacheFiles : files) {
				// New bindings replace the previous entry's values in the reused statement. If the
				// list holds the same content id and file path twice, the second pass deletes the
				// first insert, so the later hash is the one stored.
				deleteByFilePath(cacheFiles.getContentId(), cacheFiles.getFilePath());

				statement.bindString(1, cacheFiles.getContentId());
				statement.bindString(2, cacheFiles.getFilePath());
				statement.bindString(3, cacheFiles.getHash());
				
				rowId = statement.executeInsert();
			}
			database.setTransactionSuccessful();
			
			statement.clearBindings();
			} finally {
				statement.close();
			}
		} finally {
			database.endTransaction();
		}
		
		return rowId;
	}

	@Override
	public long insert(CacheFiles files) {
		// Same delete-then-insert steps as the three-argument insert, taking the values from the
		// CacheFiles object, but without the releaseMemory call.
		database.beginTransaction();
		
		long rowId;
		try {
			deleteByFilePath(files.getContentId(), files.getFilePath());

			String sql =
					"INSERT INTO " + CacheFiles.TABLE_NAME + " (" +
							CacheFiles.COLUMN_CONTENT_ID + ", " +
							CacheFiles.COLUMN_FILE_PATH + ", " +
							CacheFiles.COLUMN_HASH +
							") VALUES (?, ?, ?);";
			
			SQLiteStatement statement = database.compileStatement(sql);
			
			try {
			statement.bindString(1, files.getContentId());
			statement.bindString(2, files.getFilePath());
			statement.bindString(3, files.getHash());
			
			rowId = statement.executeInsert();
			
			database.setTransactionSuccessful();
			
			statement.clearBindings();
			} finally {
				statement.close();
			}
		} finally {
			database.endTransaction();
		}

		return rowId;
	}

	@Override
	public int releaseMemory() {
		return SQLiteDatabase.releaseMemory();
	}

	@Override
	public Cursor selectByFilePath(String contentId, String filePath) {
		// Highest _id first; since inserts replace earlier rows for the same pair, the result
		// usually holds one row.
		return database.query(
				CacheFiles.TABLE_NAME,
				new String[] { CacheFiles._ID, CacheFiles.COLUMN_CONTENT_ID, CacheFiles.COLUMN_FILE_PATH, CacheFiles.COLUMN_HASH },
				CacheFiles.COLUMN_CONTENT_ID + " = ? AND " + CacheFiles.COLUMN_FILE_PATH + " = ?",
				new String[] { contentId, filePath },
				null, null, CacheFiles._ID + " DESC"
				);
	}

}
