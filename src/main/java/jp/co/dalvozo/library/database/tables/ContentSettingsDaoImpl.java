/*
 * Runs the content settings DAO against an SQLiteDatabase supplied by the caller, which this class
 * neither opens nor closes. Deletes and queries filter with "?" placeholders bound to the content
 * id and the format type, and every query returns all columns with the newest _ID first. insert
 * deletes the rows for the same content and format type and then adds the new row, all in one
 * transaction. After a successful insert, exactly one row exists for that pair.
 */
package jp.co.dalvozo.library.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class ContentSettingsDaoImpl implements ContentSettingsDao {
    private SQLiteDatabase database;

    public ContentSettingsDaoImpl(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Passes no where clause, so every row in the table is removed.
     */
    public int delete() {
        return database.delete(ContentSettings.TABLE_NAME, null, null);
    }

    public int deleteByContent(String contentId) {
        String[] queryParams = new String[] { contentId };
        return database.delete(ContentSettings.TABLE_NAME,
                ContentSettings.COLUMN_CONTENT_ID + " = ?", queryParams);
    }

    /**
     * The int format type is passed as text among the string bind arguments, for example 97
     * becomes "97".
     */
    public int deleteByContent(String contentId, int contentFormatType) {
        String[] queryParams = new String[] {
                contentId, String.valueOf(contentFormatType)
        };
        return database.delete(ContentSettings.TABLE_NAME,
                ContentSettings.COLUMN_CONTENT_ID + " = ? AND " +
                        ContentSettings.COLUMN_CONTENT_FORMAT_TYPE + " = ?", queryParams);
    }

    public long insert(ContentSettings data) {
        long ret;

        // The delete and the insert commit together. If a bind or the insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the delete as well, so
        // the old row survives.
        database.beginTransaction();
        try {
            // Replace any existing row for the same content and format type
            deleteByContent(data.getContentId(), data.getContentFormatType());

            String sql = "INSERT INTO " + ContentSettings.TABLE_NAME + " (" +
                    ContentSettings.COLUMN_CONTENT_ID + ", " +
                    ContentSettings.COLUMN_URL + ", " +
                    ContentSettings.COLUMN_FILE_SIZE + ", " +
                    ContentSettings.COLUMN_FILE_COUNT_MAX + ", " +
                    ContentSettings.COLUMN_FILE_COUNT_PROGRESS + ", " +
                    ContentSettings.COLUMN_ISSUE_HASH + ", " +
                    ContentSettings.COLUMN_LOADING_TYPE + ", " +
                    ContentSettings.COLUMN_CONTENT_FORMAT_TYPE + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
            // The compiled statement is closed in the finally block, even when a bind or the
            // insert throws.
            SQLiteStatement statement = database.compileStatement(sql);
            try {
            // bindLong unboxes the Long and Integer getters, so a null value throws
            // NullPointerException, and bindString rejects a null String. In both cases the
            // transaction rolls back.
            statement.bindString(1, data.getContentId());
            statement.bindString(2, data.getUrl());
            statement.bindLong(3, data.getFileSize());
            statement.bindLong(4, data.getFileCountMax());
            statement.bindLong(5, data.getFileCountProgress());
            statement.bindString(6, data.getIssueHash());
            statement.bindLong(7, data.getLoadingType());
            statement.bindLong(8, data.getContentFormatType());

            // executeInsert returns the new row's ID, or -1 if the insert failed.
            ret = statement.executeInsert();
            } finally {
                statement.close();
            }

            // Marked successful only after the insert returns, so a commit never holds the delete
            // without the insert.
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }

        return ret;
    }

    /**
     * Calls the static SQLiteDatabase.releaseMemory, which acts on the whole process rather than
     * on this database, and returns the number of bytes it freed.
     */
    public int releaseMemory() {
        return SQLiteDatabase.releaseMemory();
    }

    public Cursor select() {
        // Despite its name, this array is the column projection passed to query, not the bind
        // arguments.
        String[] selectionArgs = new String[] {
                ContentSettings._ID,
                ContentSettings.COLUMN_CONTENT_ID,
                ContentSettings.COLUMN_URL,
                ContentSettings.COLUMN_FILE_SIZE,
                ContentSettings.COLUMN_FILE_COUNT_MAX,
                ContentSettings.COLUMN_FILE_COUNT_PROGRESS,
                ContentSettings.COLUMN_ISSUE_HASH,
                ContentSettings.COLUMN_LOADING_TYPE,
                ContentSettings.COLUMN_CONTENT_FORMAT_TYPE
        };

        // Returns all rows, newest _ID first. The caller owns the Cursor and must close it.
        return database.query(ContentSettings.TABLE_NAME, selectionArgs,
                null, null, null, null,
                ContentSettings._ID + " DESC");
    }

    public Cursor selectByContent(String contentId) {
        String[] selectionArgs = new String[] {
                ContentSettings._ID,
                ContentSettings.COLUMN_CONTENT_ID,
                ContentSettings.COLUMN_URL,
                ContentSettings.COLUMN_FILE_SIZE,
                ContentSettings.COLUMN_FILE_COUNT_MAX,
                ContentSettings.COLUMN_FILE_COUNT_PROGRESS,
                ContentSettings.COLUMN_ISSUE_HASH,
                ContentSettings.COLUMN_LOADING_TYPE,
                ContentSettings.COLUMN_CONTENT_FORMAT_TYPE
        };
        // Binds the content id, so rows of every format type for that content are returned, newest
        // first.
        String[] queryParams = new String[] { contentId };

        return database.query(ContentSettings.TABLE_NAME, selectionArgs,
                ContentSettings.COLUMN_CONTENT_ID + " = ?", queryParams,
                null, null, ContentSettings._ID + " DESC");
    }

    public Cursor selectByContent(String contentId, int contentFormatType) {
        String[] selectionArgs = new String[] {
                ContentSettings._ID,
                ContentSettings.COLUMN_CONTENT_ID,
                ContentSettings.COLUMN_URL,
                ContentSettings.COLUMN_FILE_SIZE,
                ContentSettings.COLUMN_FILE_COUNT_MAX,
                ContentSettings.COLUMN_FILE_COUNT_PROGRESS,
                ContentSettings.COLUMN_ISSUE_HASH,
                ContentSettings.COLUMN_LOADING_TYPE,
                ContentSettings.COLUMN_CONTENT_FORMAT_TYPE
        };
        // Narrows the result to one content and one format type. Because insert replaces rows for
        // the same pair, this normally returns at most one row.
        String[] queryParams = new String[] {
                contentId, String.valueOf(contentFormatType)
        };

        return database.query(ContentSettings.TABLE_NAME, selectionArgs,
                ContentSettings.COLUMN_CONTENT_ID + " = ? AND " +
                        ContentSettings.COLUMN_CONTENT_FORMAT_TYPE + " = ?", queryParams,
                null, null, ContentSettings._ID + " DESC");
    }
}
