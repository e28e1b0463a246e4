/*
 * Integer codes for the bookmarks validity flag and bookmark type columns.
 */
package jp.co.dalvozo.library.database;

public class DataBaseConstants {

	public static final int ENABLED_NO = 0;		// 無効
	public static final int ENABLED_YES = 1;	// 有効

	public static final int BOOKMARK_TYPE_FLG_AUTO = 0;		// 自動しおり
	public static final int BOOKMARK_TYPE_FLG_MANUAL = 1;	// 手動しおり
}
