/*
 * Operations on the content settings table: delete, insert and query rows, either all of them or
 * filtered by content id and, optionally, format type.
 */
package jp.co.dalvozo.library.database.tables;

import android.database.Cursor;

public interface ContentSettingsDao {
    public int          delete();
    public int          deleteByContent(String contentId);
    public int          deleteByContent(String contentId, int contentFormatType);
    public long         insert(ContentSettings data);
    public int          releaseMemory();
    public Cursor       select();
    public Cursor       selectByContent(String contentId);
    public Cursor       selectByContent(String contentId, int contentFormatType);
}
