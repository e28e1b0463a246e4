/*
 * Runs the log DAO against an SQLiteDatabase supplied by the caller. Unlike the content settings
 * insert, insert here only appends, so one content id can gather many entries over time.
 * deleteByContent removes all of them at once. selectByContent returns a content's entries in
 * insertion order by ascending _ID.
 */
package jp.co.dalvozo.library.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class LogsDaoImpl implements LogsDao {
    private SQLiteDatabase database;

    public LogsDaoImpl(SQLiteDatabase database) {
        this.database = database;
    }

    public int delete() {
        return database.delete(Logs.TABLE_NAME, null, null);
    }

    public int deleteByContent(String contentId) {
        String[] queryParams = new String[] {contentId};
        return database.delete(Logs.TABLE_NAME,
                Logs.COLUMN_CONTENT_ID + " = ?", queryParams);
    }

    public long insert(Logs data) {
        long ret;

        // A transaction around the single insert, so a failure in any bind rolls back and leaves
        // no partial entry behind.
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + Logs.TABLE_NAME + " (" +
                    Logs.COLUMN_CONTENT_ID + ", " +
                    Logs.COLUMN_IS_TRIAL + ", " +
                    Logs.COLUMN_DATE + ", " +
                    Logs.COLUMN_ACTION_CODE + ", " +
                    Logs.COLUMN_TYPE_CODE + ", " +
                    Logs.COLUMN_PAGE_RANGE + ", " +
                    Logs.COLUMN_INFO + ") VALUES (?, ?, ?, ?, ?, ?, ?);";
            SQLiteStatement statement = database.compileStatement(sql);
            try {
            // bindString rejects null, so an unset content id, date, page range or info makes the
            // insert throw and roll back.
            statement.bindString(1, data.getContentId());
            statement.bindLong(2, data.getIsTrial());
            statement.bindString(3, data.getDate());
            statement.bindLong(4, data.getActionCode());
            statement.bindLong(5, data.getTypeCode());
            statement.bindString(6, data.getPageRange());
            statement.bindString(7, data.getInfo());

            // Returns the new row's ID, or -1 if the insert failed.
            ret = statement.executeInsert();
            } finally {
                statement.close();
            }

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        }

        return ret;
    }

    /**
     * Process-wide memory release through the static SQLiteDatabase method. It returns the number
     * of bytes freed.
     */
    public int releaseMemory() {
        return SQLiteDatabase.releaseMemory();
    }

    public Cursor selectByContent(String contentId) {
        String[] selectionArgs = new String[] {
                Logs._ID,
                Logs.COLUMN_CONTENT_ID,
                Logs.COLUMN_IS_TRIAL,
                Logs.COLUMN_DATE,
                Logs.COLUMN_ACTION_CODE,
                Logs.COLUMN_TYPE_CODE,
                Logs.COLUMN_PAGE_RANGE,
                Logs.COLUMN_INFO
        };
        String[] queryParams = new String[] { contentId };

        // Orders by ascending _ID, so the oldest entry comes first. The caller must close the
        // returned Cursor.
        return database.query(Logs.TABLE_NAME, selectionArgs,
                Logs.COLUMN_CONTENT_ID + " = ?", queryParams, null, null,
                Logs._ID + " ASC");
    }
}
