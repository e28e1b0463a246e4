/*
 * Reads rows of the bookmarks table through DataBaseAdapter.createBookmarksDao and turns them into
 * bookmark and document-state objects: the common Mrsw classes, and the MCG, MCO and MCM classes
 * returned by the catalog, comic and magazine methods. The four bookmark-list methods run the same
 * loop over selectByContent, which yields a content's type 1 rows in ascending page-number order.
 * They differ only in the classes they fill and in how the page id reaches the document state. The
 * document-state methods read the type 0 rows from selectByContentAuto instead and keep only the
 * last one. Each method opens and closes its own cursor, so calls share no state.
 */
package jp.co.dalvozo.library.database;

import android.content.Context;
import android.database.Cursor;

import jp.co.dalvozo.common.parameters.MrswBookmarks;
import jp.co.dalvozo.common.parameters.MrswBookmarksProperty;
import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.library.database.tables.Bookmarks;
import jp.co.dalvozo.mccatalog.parameters.MCGBookmarks;
import jp.co.dalvozo.mccatalog.parameters.MCGBookmarksProperty;
import jp.co.dalvozo.mccatalog.parameters.MCGDocumentState;
import jp.co.dalvozo.mccomic.parameters.MCOBookmarks;
import jp.co.dalvozo.mccomic.parameters.MCOBookmarksProperty;
import jp.co.dalvozo.mccomic.parameters.MCODocumentState;
import jp.co.dalvozo.mcmagazine.parameters.MCMBookmarks;
import jp.co.dalvozo.mcmagazine.parameters.MCMBookmarksProperty;
import jp.co.dalvozo.mcmagazine.parameters.MCMDocumentState;

public class MrswLibraryDataBaseManager extends DataBaseManager {
	private static final String TAG = MrswLibraryDataBaseManager.class.getSimpleName();
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private MrswLibraryDataBaseManager() {
		super();
	}

	/**
	 * Calls disableBookmarkByPage once for each enabled type 1 bookmark of the content, passing
	 * that entry's page id and page number; entries that are already disabled are skipped.
	 */
	public static void disableBookmarkByContent(Context context, final String contentsId) {
		// getBookmarksData has closed its cursor before it returns, so the loop works on a fully
		// read array rather than on an open cursor while the per-page calls run.
		MrswBookmarksProperty[] properties = getBookmarksData(context, contentsId).getProperties();
		for (MrswBookmarksProperty property : properties) {
			if (property.isEnabled()) {
				MrswDocumentState documentState = property.getDocumentState();
				disableBookmarkByPage(context, contentsId, documentState.getPageId(), documentState.getPageNumber());
			}
		}
	}

	/**
	 * Builds an MrswBookmarks whose id is contentsId and whose properties array holds one entry
	 * per type 1 row, in page-number order. For a content with no such rows the array has length
	 * 0, not null.
	 */
	public static MrswBookmarks getBookmarksData(Context context, final String contentsId) {
		MrswBookmarks bookmarks = new MrswBookmarks();
		bookmarks.setId(contentsId);
		
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createBookmarksDao(context).selectByContent(contentsId);
			// The array is sized from getCount before iterating, so the index stays inside it:
			// with 3 rows bookmarkCount takes 0, 1 and 2.
			bookmarks.setProperties(new MrswBookmarksProperty[cursor.getCount()]);
			int bookmarkCount = 0;
			// The update clause advances the cursor and the index together. After the last row
			// moveToNext returns false and the body is skipped, so the final increment (to the row
			// count, 3 in the example) never indexes the array.
			for (boolean iterate = cursor.moveToFirst(); iterate; iterate = cursor.moveToNext(), bookmarkCount++) {
				bookmarks.getProperties()[bookmarkCount] = new MrswBookmarksProperty();
				
				MrswDocumentState documentState = new MrswDocumentState();
				documentState.setId(contentsId);
				// Column indexes are looked up by name on every row; each name comes from
				// Bookmarks and is part of the projection selectByContent returns.
				documentState.setPageId(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID)));
				documentState.setPageNumber(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_NUMBER)));

				bookmarks.getProperties()[bookmarkCount].setDocumentState(documentState);
				bookmarks.getProperties()[bookmarkCount].setDatetime(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_UPDATE_DATE)));
				bookmarks.getProperties()[bookmarkCount].setDeviceType(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_DEVICE_TYPE)));
				bookmarks.getProperties()[bookmarkCount].setLabel(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_LABEL)));
				bookmarks.getProperties()[bookmarkCount].setComment(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_COMMENT)));
				// Stores the raw integer of the _validity column.
				bookmarks.getProperties()[bookmarkCount].setEnabled(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_ENABLED)));
				bookmarks.getProperties()[bookmarkCount].setImagePath(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_IMAGE)));
			}
		} finally {
			// Closing in finally releases the cursor even when a column read throws. The null
			// check covers an exception from createBookmarksDao or selectByContent, which leaves
			// cursor unassigned.
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}
	
	/**
	 * Same flow as getBookmarksData, but fills MCG classes, and the page id goes into the
	 * MCGDocumentState constructor instead of a setter.
	 */
	public static MCGBookmarks getCatalogBookmarksData(Context context, String contentsId) {
		MCGBookmarks bookmarks = new MCGBookmarks();
		bookmarks.setId(contentsId);
		
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createBookmarksDao(context).selectByContent(contentsId);
			bookmarks.setProperties(new MCGBookmarksProperty[cursor.getCount()]);
			int bookmarkCount = 0;
			for (boolean iterate = cursor.moveToFirst(); iterate; iterate = cursor.moveToNext(), bookmarkCount++) {
				bookmarks.getProperties()[bookmarkCount] = new MCGBookmarksProperty();
				
				MCGDocumentState documentState = new MCGDocumentState(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID)));
				documentState.setId(contentsId);
				documentState.setPageNumber(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_NUMBER)));

				bookmarks.getProperties()[bookmarkCount].setDocumentState(documentState);
				bookmarks.getProperties()[bookmarkCount].setDatetime(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_UPDATE_DATE)));
				bookmarks.getProperties()[bookmarkCount].setDeviceType(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_DEVICE_TYPE)));
				bookmarks.getProperties()[bookmarkCount].setLabel(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_LABEL)));
				bookmarks.getProperties()[bookmarkCount].setComment(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_COMMENT)));
				bookmarks.getProperties()[bookmarkCount].setEnabled(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_ENABLED)));
				bookmarks.getProperties()[bookmarkCount].setImagePath(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_IMAGE)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}
	
	/**
	 * Returns the page id and page number of the content's type 0 row with the highest _id: the
	 * cursor is ordered by _id ascending and each row overwrites the previous values, so only the
	 * last survives. Example: rows with _id 4 (page 2) and _id 7 (page 9) give page 9. With no
	 * rows the state keeps what the no-argument constructor set, and unlike the bookmark methods
	 * setId is never called.
	 */
	public static MCGDocumentState getCatalogDocumentStateData(Context context, final String contentsId) {
		MCGDocumentState documentState = new MCGDocumentState();
		
		// The query runs before the try, so the finally block and its close only run once a cursor
		// has been returned.
		Cursor cursor = DataBaseAdapter.createBookmarksDao(context).selectByContentAuto(contentsId);
		try {
			for (boolean iterate = cursor.moveToFirst(); iterate; iterate = cursor.moveToNext()) {
				documentState.setPageId(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID)));
				documentState.setPageNumber(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_NUMBER)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return documentState;
	}
	
	/**
	 * Same flow as getBookmarksData for the MCO classes; the page id is passed to the
	 * MCODocumentState constructor.
	 */
	public static MCOBookmarks getComicBookmarksData(Context context, final String contentsId) {
		MCOBookmarks bookmarks = new MCOBookmarks();
		bookmarks.setId(contentsId);
		
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createBookmarksDao(context).selectByContent(contentsId);
			bookmarks.setProperties(new MCOBookmarksProperty[cursor.getCount()]);
			int bookmarkCount = 0;
			for (boolean iterate = cursor.moveToFirst(); iterate; iterate = cursor.moveToNext(), bookmarkCount++) {
				bookmarks.getProperties()[bookmarkCount] = new MCOBookmarksProperty();
				
				MCODocumentState documentState = new MCODocumentState(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID)));
				documentState.setId(contentsId);
				documentState.setPageNumber(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_NUMBER)));

				bookmarks.getProperties()[bookmarkCount].setDocumentState(documentState);
				bookmarks.getProperties()[bookmarkCount].setDatetime(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_UPDATE_DATE)));
				bookmarks.getProperties()[bookmarkCount].setDeviceType(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_DEVICE_TYPE)));
				bookmarks.getProperties()[bookmarkCount].setLabel(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_LABEL)));
				bookmarks.getProperties()[bookmarkCount].setComment(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_COMMENT)));
				bookmarks.getProperties()[bookmarkCount].setEnabled(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_ENABLED)));
				bookmarks.getProperties()[bookmarkCount].setImagePath(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_IMAGE)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}
	
	/**
	 * Same last-row rule as getCatalogDocumentStateData. The state starts with a null page id,
	 * which is what the caller gets back when the content has no type 0 row.
	 */
	public static MCODocumentState getComicDocumentStateData(Context context, final String contentsId) {
		MCODocumentState documentState = new MCODocumentState(null);
		
		Cursor cursor = DataBaseAdapter.createBookmarksDao(context).selectByContentAuto(contentsId);
		try {
			for (boolean iterate = cursor.moveToFirst(); iterate; iterate = cursor.moveToNext()) {
				documentState.setPageId(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID)));
				documentState.setPageNumber(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_NUMBER)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return documentState;
	}
	
	/**
	 * Same flow as getBookmarksData for the MCM classes; the page id is passed to the
	 * MCMDocumentState constructor.
	 */
	public static MCMBookmarks getMagazineBookmarksData(Context context, final String contentsId) {
		MCMBookmarks bookmarks = new MCMBookmarks();
		bookmarks.setId(contentsId);
		
		Cursor cursor = null;
		try {
			cursor = DataBaseAdapter.createBookmarksDao(context).selectByContent(contentsId);
			bookmarks.setProperties(new MCMBookmarksProperty[cursor.getCount()]);
			int bookmarkCount = 0;
			for (boolean iterate = cursor.moveToFirst(); iterate; iterate = cursor.moveToNext(), bookmarkCount++) {
				bookmarks.getProperties()[bookmarkCount] = new MCMBookmarksProperty();
				
				MCMDocumentState documentState = new MCMDocumentState(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID)));
				documentState.setId(contentsId);
				documentState.setPageNumber(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_NUMBER)));

				bookmarks.getProperties()[bookmarkCount].setDocumentState(documentState);
				bookmarks.getProperties()[bookmarkCount].setDatetime(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_UPDATE_DATE)));
				bookmarks.getProperties()[bookmarkCount].setDeviceType(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_DEVICE_TYPE)));
				bookmarks.getProperties()[bookmarkCount].setLabel(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_LABEL)));
				bookmarks.getProperties()[bookmarkCount].setComment(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_COMMENT)));
				bookmarks.getProperties()[bookmarkCount].setEnabled(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_ENABLED)));
				bookmarks.getProperties()[bookmarkCount].setImagePath(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_IMAGE)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookmarks;
	}
	
	/**
	 * Same last-row rule as getComicDocumentStateData; a content without type 0 rows yields a
	 * state with a null page id.
	 */
	public static MCMDocumentState getMagazineDocumentStateData(Context context, final String contentsId) {
		MCMDocumentState documentState = new MCMDocumentState(null);
		
		Cursor cursor = DataBaseAdapter.createBookmarksDao(context).selectByContentAuto(contentsId);
		try {
			for (boolean iterate = cursor.moveToFirst(); iterate; iterate = cursor.moveToNext()) {
				documentState.setPageId(cursor.getString(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_ID)));
				documentState.setPageNumber(cursor.getInt(cursor.getColumnIndex(Bookmarks.COLUMN_PAGE_NUMBER)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return documentState;
	}
}
