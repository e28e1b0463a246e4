/*
 * Data access operations on the contents table; the select methods return raw cursors that the
 * caller must close.
 */
package jp.co.dalvozo.mccomic.viewer.database.tables;

import android.database.Cursor;

public interface ContentsDao
{
	public int delete();
	public int deleteByContent(final String contentId);
	
	public long insert(final Contents contents);

	public int releaseMemory();
	
	public Cursor select();
	public Cursor selectByContent(final String contentId);
}
