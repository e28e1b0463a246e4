/*
 * Operations on the bookmarks table implemented by BookmarksDaoImpl; callers of the
 * Cursor-returning selects are responsible for closing the cursor.
 */
package jp.co.dalvozo.library.database.tables;

import android.database.Cursor;

public interface BookmarksDao {
	int delete();
	int deleteByContent(String contentId);
	int deleteByType(String contentId, int type);
	
	int getCountByPage(String contentId, String pageId);
	String getPageIdByTypeAuto(String contentId);
	
	long insert(Bookmarks bookmarks);
	int releaseMemory();
	
	Cursor selectByContent(String contentId);
	Cursor selectByContentAuto(String contentId);
	Cursor selectByPage(String contentId, String pageId);
	
	long update(Bookmarks bookmarks);
}
