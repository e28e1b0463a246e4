/*
 * Operations on the log table: delete every entry or the entries for one content id, insert one
 * entry, and query entries by content id.
 */
package jp.co.dalvozo.library.database.tables;

import android.database.Cursor;

public interface LogsDao {
    public int      delete();
    public int      deleteByContent(String contentId);
    public long     insert(Logs data);
    public int      releaseMemory();
    public Cursor   selectByContent(String contentId);
}
