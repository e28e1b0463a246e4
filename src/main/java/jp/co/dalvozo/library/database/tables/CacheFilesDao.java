/*
 * Operations on the cachefiles table implemented by CacheFilesDaoImpl; the cursor from
 * selectByFilePath must be closed by the caller.
 */
package jp.co.dalvozo.library.database.tables;

import android.database.Cursor;

import java.util.ArrayList;

public interface CacheFilesDao {
	int delete();
	int deleteByContent(String contentId);
	
	long insert(String contentId, String filePath, String hash);
	long insert(ArrayList<CacheFiles> files);
	long insert(CacheFiles file);
	int releaseMemory();
	
	Cursor selectByFilePath(String contentId, String filePath);
}
