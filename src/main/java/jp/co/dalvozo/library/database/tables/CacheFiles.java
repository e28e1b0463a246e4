/*
 * Names the cachefiles table, its columns and an index name, and carries one row's content id,
 * file path and hash for CacheFilesDaoImpl. Getters return the fields as set, so an unset field
 * reads as null.
 */
package jp.co.dalvozo.library.database.tables;

import android.provider.BaseColumns;

import java.io.Serializable;

public class CacheFiles implements BaseColumns, Serializable {
	public static final String TABLE_NAME = "cachefiles";
	public static final String COLUMN_CONTENT_ID = "_content_id"; //	コンテンツID
	public static final String COLUMN_FILE_PATH = "_file_path"; //	パス
	public static final String COLUMN_HASH = "_hash"; //	hash
	
	public static final String INDEX_NAME = "cachefiles_idx";

	/**
	 * CacheFilesDaoImpl binds these with bindString, which rejects null, so all three must be set
	 * before an insert.
	 */
	private String contentId = null;
	private String filePath = null;
	private String hash = null;

	public String getContentId() {
		return contentId;
	}
	public String getFilePath() {
		return filePath;
	}
	public String getHash() {
		return hash;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
}
