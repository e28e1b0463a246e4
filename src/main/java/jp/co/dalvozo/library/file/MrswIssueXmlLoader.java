/*
 * Loads one issue description once, in the constructor, and answers lookups on it about sheets,
 * pages, overlays, assets, ranges, headings, variables and speech settings. Two numbering schemes
 * run side by side: a sheet number indexes the sheet map and a page number indexes the page map.
 * Many public methods take a viewNumber plus isSheetViewMode to choose which scheme applies.
 * Overlay "A" entries link a page and region to an asset and range, and range queries go through
 * the first source of an asset. The only writes are setComposition and setSupportSpeechHighlight,
 * which change the loaded issue in place.
 */
package jp.co.dalvozo.library.file;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswBundles.MrswBundle;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswComposition;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswToc;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswToc.MrswHeading;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswTts;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData.MrswVars;
import jp.co.dalvozo.library.file.mcfile.MrswAssets;
import jp.co.dalvozo.library.file.mcfile.MrswAssets.MrswAsset;
import jp.co.dalvozo.library.file.mcfile.MrswAssets.MrswRange;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayA;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayLink;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayObject;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswOverlayZoom;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswPages.MrswPage;
import jp.co.dalvozo.library.file.mcfile.MrswSheets.MrswSheet.MrswRectangle;
import jp.co.dalvozo.mecl.MeCLTables;

public class MrswIssueXmlLoader {
	private static final String TAG = MrswIssueXmlLoader.class.getSimpleName();

	/**
	 * The parsed issue that every query reads. It is assigned once in the constructor, and the
	 * queries dereference it and its sections without null checks.
	 */
	private final MCFileIssueData issue;

	/**
	 * Parsing happens here, so each instance reflects the file as it was at construction. Later
	 * changes to the file are not seen.
	 */
	public MrswIssueXmlLoader(String indexPath, String path, int sourceType) {
		issue = MrswFileLoader.loadIssueXml(indexPath, path, sourceType);
	}

	/**
	 * Returns the region of the first overlay A entry on the sheet whose asset equals the page
	 * argument and whose range equals id. Returns null for an invalid sheet or when nothing
	 * matches. Both arguments must be non-null because equals is called on them.
	 */
	private String getRegionByAssetAndRange(int sheetNumber, String page, String id) {
		ArrayList<MrswSheet.MrswOverlayA> list = getOverlayAList(sheetNumber);
		if(list != null) {
			int count = list.size();
			for(int i = 0; i < count; i++) {
				if(page.equals(list.get(i).getAsset()) && id.equals(list.get(i).getRange())) {
					return list.get(i).getRegion();
				}
			}
		}
		return null;
	}
	
	/**
	 * With a null type every source of the asset is returned; otherwise the asset filters its
	 * sources by type. Returns null when the asset id is unknown.
	 */
	private ArrayList<MrswAssets.MrswAsset.MrswSource> getSourceList(String assetId, String type) {
		ArrayList<MrswAssets.MrswAsset.MrswSource> sourceList = null;
		MrswAssets.MrswAsset asset = getAsset(assetId);
		if(asset != null) {
			if(type != null) {
				sourceList = asset.getSourceListByType(type);
			} else {
				sourceList = asset.getSourceList();
			}
		}
		return sourceList;
	}
	
	/**
	 * The vars section and the map lookup are used without null checks, so callers get whatever
	 * the vars map holds for the key, possibly null.
	 */
	private MrswVars.MrswVar getVar(String key) {
		return getVars().getVarMapElement(key);
	}
	
	private MrswVars getVars() {
		return issue.getVars();
	}

	/**
	 * A valid sheet number lies in the range 0 to size-1; with three sheets, 0, 1 and 2 pass and 3
	 * fails.
	 */
	private boolean isValidSheetNumber(int sheetNumber) {
		return sheetNumber >= 0 && sheetNumber < getSheetMapSize();
	}

	private MrswToc getToc() {
		return issue.getToc();
	}
	
	private boolean isValidPageNumber(int pageNumber) {
		return pageNumber >= 0 && pageNumber < getPageMapSize();
	}

	/**
	 * Unlike getHeadingMapElement, this does not guard against a missing table of contents.
	 */
	private LinkedHashMap<String, MrswToc.MrswHeading> getHeadingMap2() {
		return getToc().getHeadingMap();
	}

	private MrswAssets.MrswDefaults getDefaults2() {
		return issue.getAssets().getDefaults();
	}
	
	public boolean existPageId(String pageId) {
		MrswSheets sheets = issue.getSheets();
		return sheets.existPage(pageId);
	}

	/**
	 * The mode decides whether viewNumber is checked against the sheet count or the page count.
	 */
	public boolean existViewNumber(int viewNumber, boolean isSheetViewMode) {
		boolean exist = false;
		if(isSheetViewMode) {
			exist = isValidSheetNumber(viewNumber);
		} else {
			exist = isValidPageNumber(viewNumber);
		}
		return exist;
	}
	
	/**
	 * Joins page ids in page-map order with commas; pages "1", "2" and "3" give "1,2,3". The
	 * separator is chosen by index, so no comma follows the last page.
	 */
	public String getAllPageString() {
		StringBuilder builder = new StringBuilder();
		int count = getPageMapSize();
		for(int i = 0; i < count; i++) {
			MrswPage page = getPage(i);
			if(page != null) {
				builder.append(page.getId());
				if(i != count - 1) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}
	
	public MrswAssets.MrswAsset getAsset(String assetId) {
		return getAssetMap().get(assetId);
	}

	
	/**
	 * An unknown page id makes getSheetNumberByPageId return 0, so sheet 0 is searched. Each entry
	 * must still match pageId, which keeps that fallback from matching another page's overlay.
	 * Returns the asset of the first match, or null.
	 */
	public String getAssetIdByPageAndRegion(String pageId, String regionId) {
		if(TextUtils.isEmpty(pageId) || TextUtils.isEmpty(regionId)) {
			return null;
		}
		String assetId = null;
		ArrayList<MrswSheets.MrswSheet.MrswOverlayA> list = getOverlayAList(getSheetNumberByPageId(pageId));
		if(list != null) {
			int count = list.size();
			for(int i = 0; i < count; i++) {
				if(pageId.equals(list.get(i).getPage()) && regionId.equals(list.get(i).getRegion())) {
					return list.get(i).getAsset();
				}
			}
		}
		return assetId;
	}
	
	/**
	 * The map keeps insertion order, so iteration follows the order held by the assets section.
	 */
	public LinkedHashMap<String, MrswAsset> getAssetMap() {
		return issue.getAssets().getAssetMap();
	}

	public MrswAssets.MrswAsset.MrswSource getAssetSource(String assetId) {
		return getAssetSource(assetId, null);
	}
	
	/**
	 * Takes the first source of the list. A known asset with an empty source list would make
	 * get(0) throw, so a non-empty list is assumed.
	 */
	public MrswAssets.MrswAsset.MrswSource getAssetSource(String assetId, String type) {
		MrswAssets.MrswAsset.MrswSource result = null;
		ArrayList<MrswAssets.MrswAsset.MrswSource> sourceList = getSourceList(assetId, type);
		if(sourceList != null) {
			result = sourceList.get(0);
		}
		return result;
	}
	
	public String getAssetSourceSrc(String assetId) {
		return getAssetSourceSrc(assetId, null);
	}

	/**
	 * Same lookup as getAssetSource, but returns only the src of the first source; the same
	 * non-empty assumption applies.
	 */
	public String getAssetSourceSrc(String assetId, String type) {
		String result = null;
		ArrayList<MrswAssets.MrswAsset.MrswSource> sourceList = getSourceList(assetId, type);
		if(sourceList != null) {
			result = sourceList.get(0).getSrc();
		}
		return result;
	}

	public LinkedHashMap<String, MrswBundle> getBundleMap() {
		return issue.getBundles().getBundleMap();
	}
	
	public MrswBundle getBundleMapElement(String id) {
		return issue.getBundles().getBundleMapElement(id);
	}

	public MrswComposition getComposition() {
		return issue.getComposition();
	}

	public String getContentsVersion() {
		return issue.getVersion();
	}

	public MeCLTables getDefaultMeCLTables() {
		return getDefaults2().getMeCLTables();
	}

	/**
	 * Copies the headings into a new list in table-of-contents order, so callers can change the
	 * list without touching the map.
	 */
	public ArrayList<MrswHeading> getHeadingList() {
		ArrayList<MrswHeading> list = new ArrayList<MrswHeading>();
		LinkedHashMap<String, MrswHeading> map = getHeadingMap2();
		for(MrswHeading value : map.values()) {
			list.add(value);
		}
		return list;
	}

	public MrswHeading getHeadingMapElement(String page) {
		if(getToc() == null) {
			return null;
		} else {
			return getToc().getHeadingMapElement(page);
		}
	}
	
	/**
	 * Walks the headings in map order and keeps the title of the last heading whose page is not
	 * after pageId. Example: headings at pages 1 "A", 5 "B" and 9 "C" with pageId "7" give A, then
	 * B, then stop at 9, so the result is "B". A page before the first heading gives "". Both ids
	 * are parsed as integers, so non-numeric ids throw NumberFormatException. The early break
	 * relies on the headings being in ascending page order.
	 */
	public String getHeadingTitle(String pageId) {
		String title = "";
		LinkedHashMap<String, MrswHeading> map = getHeadingMap2();
		for(MrswHeading value : map.values()) {
			if(Integer.parseInt(pageId) < Integer.parseInt(value.getPage())) {
				break;
			}
			title = value.getTitle();
		}
		return title;
	}
	
	public ArrayList<MrswRectangle> getNavigationList(int sheetNumber) {
		ArrayList<MrswRectangle> list = null;
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			list = sheet.getNavigationList();
		}
		return list;
	}

	/**
	 * The loop does not stop at a match, so when several rectangles share the id the last one
	 * wins. Returns null when the sheet is invalid or no id matches.
	 */
	public Rect getNavigationRect(int sheetNumber, String type) {
		Rect rect = null;
		ArrayList<MrswRectangle> list = getNavigationList(sheetNumber);
		if(list != null) {
			int count = list.size();
			for(int j = 0; j < count; j++) {
				if(type.equals(list.get(j).getId())) {
					rect = list.get(j).getRect();
				}
			}
		}
		return rect;
	}

	/**
	 * Each overlay accessor returns the sheet's own list, or null when the sheet number is out of
	 * range.
	 */
	public ArrayList<MrswOverlayA> getOverlayAList(int sheetNumber) {
		ArrayList<MrswOverlayA> list = null;
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			list = sheet.getOverlayAList();
		}
		return list;
	}

	public ArrayList<MrswOverlayLink> getOverlayLinkList(int sheetNumber) {
		ArrayList<MrswOverlayLink> list = null;
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			list = sheet.getOverlayLinkList();
		}
		return list;
	}

	public ArrayList<MrswOverlayObject> getOverlayObjectList(int sheetNumber) {
		ArrayList<MrswOverlayObject> list = null;
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			list = sheet.getOverlayObjectList();
		}
		return list;
	}

	public ArrayList<MrswOverlayZoom> getOverlayZoomList(int sheetNumber) {
		ArrayList<MrswOverlayZoom> list = null;
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			list = sheet.getOverlayZoomList();
		}
		return list;
	}

	/**
	 * Looks up by position in the page map, returning null outside 0 to pageCount-1.
	 */
	public MrswSheets.MrswSheet.MrswPages.MrswPage getPage(int pageNumber) {
		MrswPage page = null;
		if(isValidPageNumber(pageNumber)) {
			MrswSheets sheets = issue.getSheets();
			page = sheets.getPageMapElementByIndex(pageNumber);
		}
		return page;
	}

	public MrswSheets.MrswSheet.MrswPages.MrswPage getPage(String pageId) {
		MrswSheets sheets = issue.getSheets();
		return sheets.getPageMapElement(pageId);
	}

	/**
	 * Scans every sheet in map order and returns the page of the first overlay A entry with this
	 * asset and range, or null. equals is called on each entry's asset and range, so those must be
	 * non-null.
	 */
	public String getPageId(String assetId, String rangeId) {
		String pageId = null;
		LinkedHashMap<String, MrswSheet> map = getSheetMap();
		for(MrswSheet value : map.values()) {
			ArrayList<MrswOverlayA> list = value.getOverlayAList();
			if(list == null) {
				continue;
			}
			for(MrswOverlayA a : list) {
				if(a.getAsset().equals(assetId) && a.getRange().equals(rangeId)) {
					return a.getPage();
				}
			}
		}
		return pageId;
	}

	/**
	 * The "low side" is the first page in the sheet's page list, or null for an unknown sheet or a
	 * sheet with no pages.
	 */
	public String getPageIdByLowSideInSheet(String sheetId) {
		String pageId = null;
		ArrayList<MrswPage> list = getPageListBySheetId(sheetId);
		if(list != null && list.size() > 0) {
			pageId = list.get(0).getId();
		}
		return pageId;
	}

	public String getPageIdByLowSideInView(int viewNumber, boolean isSheetViewMode) {
		String id = null;
		if(isSheetViewMode) {
			ArrayList<MrswPage> list = getPageListBySheetNumber(viewNumber);
			if(list != null && list.size() > 0) {
				id = list.get(0).getId();
			}
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				id = page.getId();
			}
		}
		return id;
	}

	/**
	 * Returns the first page whose rectangle contains the point. Rect.contains is half-open and
	 * false for empty rectangles: for a rect of (0,0,100,200), the point (99,199) is inside and
	 * (100,0) is not. Returns null when no page contains the point.
	 */
	public String getPageIdByPointInSheet(int sheetNumber, int x, int y) {
		if(isValidSheetNumber(sheetNumber)) {
			MrswSheet sheet = getSheet(sheetNumber);
			if(sheet != null) {
				for(MrswPage page : sheet.getPageList()) {
					if(page.getRect().contains(x, y)) {
						return page.getId();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, for an invalid view; in page mode the list holds exactly
	 * one id.
	 */
	public ArrayList<String> getPageIdList(int viewNumber, boolean isSheetViewMode) {
		ArrayList<String> pageIdList = null;
		if(isSheetViewMode) {
			ArrayList<MrswPage> pageList = getPageListBySheetNumber(viewNumber);
			if(pageList != null) {
				pageIdList = new ArrayList<String>();
				for(MrswPage page : pageList) {
					pageIdList.add(page.getId());
				}
			}
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				pageIdList = new ArrayList<String>();
				pageIdList.add(page.getId());
			}
		}
		return pageIdList;
	}

	/**
	 * In sheet mode this hands back the list the sheet returns instead of building a new one; in
	 * page mode it wraps the single page in a new list.
	 */
	public ArrayList<MrswPage> getPageList(int viewNumber, boolean isSheetViewMode) {
		ArrayList<MrswPage> pageList = null;
		if(isSheetViewMode) {
			pageList = getPageListBySheetNumber(viewNumber);
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				pageList = new ArrayList<MrswPage>();
				pageList.add(page);
			}
		}
		return pageList;
	}

	/**
	 * Collects the pages of every overlay A entry across all sheets that matches the asset and
	 * range. Duplicates are skipped by contains, which compares with MrswPage.equals. The result
	 * is null, never empty, when nothing matches.
	 */
	public ArrayList<MrswPage> getPageList(String assetId, String rangeId) {
		ArrayList<MrswPage> pageList = null;
		LinkedHashMap<String, MrswSheet> map = getSheetMap();
		for(MrswSheet value : map.values()) {
			ArrayList<MrswOverlayA> list = value.getOverlayAList();
			if(list != null) {
				for(MrswOverlayA a : list) {
					if(a.getAsset().equals(assetId) && a.getRange().equals(rangeId)) {
						MrswPage page = getPage(a.getPage());
						if(pageList == null) {
							pageList = new ArrayList<MrswPage>();
						}
						if(pageList.contains(page) == false) {
							pageList.add(page);
						}
					}
				}
			}
		}
		return pageList;
	}

	public ArrayList<MrswPage> getPageListBySheetId(String sheetId) {
		MrswSheet sheet = getSheet(sheetId);
		return (sheet != null) ? sheet.getPageList() : null;
	}

	public ArrayList<MrswPage> getPageListBySheetNumber(int sheetNumber) {
		MrswSheet sheet = getSheet(sheetNumber);
		return (sheet != null) ? sheet.getPageList() : null;
	}
	
	public int getPageMapSize() {
		MrswSheets sheets = issue.getSheets();
		return sheets.getPageMapSize();
	}
	
	/**
	 * Returns 0 for an invalid view, which is indistinguishable from the first page.
	 */
	public int getPageNumberByLowSideInSheet(int viewNumber, boolean isSheetViewMode) {
		int pageNumber = 0;
		if(isSheetViewMode) {
			ArrayList<MrswPage> list = getPageListBySheetNumber(viewNumber);
			if(list != null && list.size() > 0) {
				pageNumber = list.get(0).getPageNumber();
			}
		} else {
			if(isValidPageNumber(viewNumber)) {
				pageNumber = viewNumber;
			}
		}
		return pageNumber;
	}
	
	/**
	 * Returns 0 for an unknown id, the same value as the first page.
	 */
	public int getPageNumberByPageId(String pageId) {
		int pageNumber = 0;
		MrswPage page = getPage(pageId);
		if(page != null) {
			pageNumber = page.getPageNumber();
		}
		return pageNumber;
	}
	
	/**
	 * Unlike getPageNumberByLowSideInSheet, a miss returns -1, so callers can tell "no page here"
	 * from page 0.
	 */
	public int getPageNumberByPointInSheet(int sheetNumber, int x, int y) {
		if(isValidSheetNumber(sheetNumber)) {
			MrswSheet sheet = getSheet(sheetNumber);
			if(sheet != null) {
				for(MrswPage page : sheet.getPageList()) {
					if(page.getRect().contains(x, y)) {
						return page.getPageNumber();
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Page numbers are shown 1-based. For a sheet holding pages 4 and 5 with "-" as the separator,
	 * the text is "5-6" and the plural format resource is used; one page, or none, uses the
	 * singular resource. An invalid sheet yields null, while an invalid page in page mode formats
	 * an empty string.
	 */
	public String getPageNumberFormatString(Context context, int viewNumber, boolean isSheetViewMode, String characterString) {
		String pageString = null;
		StringBuilder builder = new StringBuilder();
		if(isSheetViewMode) {
			ArrayList<MrswPage> pageList = getPageListBySheetNumber(viewNumber);
			if(pageList != null) {
				int size = pageList.size();
				for(int i = 0; i < size; i++) {
					MrswPage page = pageList.get(i);
					builder.append(page.getPageNumber() + 1);
					if(i != size - 1) {
						builder.append(characterString);
					}
				}
				if(size < 2) {
					pageString = context.getString(R.string.mrsw_menu_page_format_number, builder.toString());
				} else {
					pageString = context.getString(R.string.mrsw_menu_page_format_numbers, builder.toString());
				}
			}
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				builder.append(page.getPageNumber() + 1);
			}
			pageString = context.getString(R.string.mrsw_menu_page_format_number, builder.toString());
		}

		return pageString;
	}
	
	/**
	 * Joins page ids, not numbers, and returns "" when the view is invalid.
	 */
	public String getPageNumberString(int viewNumber, boolean isSheetViewMode, String characterString) {
		StringBuilder builder = new StringBuilder();
		if(isSheetViewMode) {
			ArrayList<MrswPage> pageList = getPageListBySheetNumber(viewNumber);
			if(pageList != null) {
				int size = pageList.size();
				for(int i = 0; i < size; i++) {
					MrswPage page = pageList.get(i);
					builder.append(page.getId());
					if(i != size - 1) {
						builder.append(characterString);
					}
				}
			}
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				builder.append(page.getId());
			}
		}

		return builder.toString();
	}
	
	/**
	 * Returns a new Rect, left all zero when the page number is invalid, so callers may modify it
	 * freely.
	 */
	public Rect getPageRect(int pageNumber) {
		Rect rect = new Rect();
		MrswPage page = getPage(pageNumber);
		if(page != null) {
			rect.set(page.getRect());
		}
		return rect;
	}
	
	/**
	 * Resolves the asset, then its first source of any type, and picks the range by id. Only a
	 * "byte" range yields a value, its end parsed as an integer. Every other case returns 0,
	 * including a missing asset, source or range.
	 */
	public int getRangeEnd(String assetId, String id) {
		MrswAssets.MrswAsset asset = getAsset(assetId);
		if(asset != null) {
			MrswAssets.MrswAsset.MrswSource source = getAssetSource(asset.getId());
			if(source != null) {
				ArrayList<MrswRange> list = source.getRangeList();
				int count = list.size();
				MrswRange range = null;
				if(id != null) {
					for(int i = 0; i < count; i++) {
						if(id.equals(list.get(i).getId())) {
							range = list.get(i);
							break;
						}
					}
				} else {
					// Without an id, the last range is used
					if(count > 0) {
						range = list.get(count - 1); 
					}
				}
				if(range != null && range.getType().equals("byte")) {
					return Integer.valueOf(range.getValueEnd());
				}
			}
		}
		return 0;
	}
	
	/**
	 * Returns the first "byte" range whose end is greater than position, so ends act as exclusive
	 * bounds. With ends 100 and 250, position 99 maps to the first range and 100 to the second.
	 * Positions at or past the last end give null. This relies on the ranges being in ascending
	 * order.
	 */
	public String getRangeIDByTextPosition(String assetId, int position) {
		MrswAssets.MrswAsset asset = getAsset(assetId);
		if(asset != null) {
			MrswAssets.MrswAsset.MrswSource source = getAssetSource(asset.getId());
			if(source != null) {
				ArrayList<MrswRange> list = source.getRangeList();
				int count = list.size();
				for(int i = 0; i < count; i++) {
					MrswRange range = list.get(i);
					if(range.getType().equals("byte")) {
						if(position < Integer.valueOf(range.getValueEnd())) {
							return range.getId();
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Same search as getAssetIdByPageAndRegion, but returns the range of the first matching
	 * overlay entry.
	 */
	public String getRangeIdByPageAndRegion(String pageId, String regionId) {
		if(TextUtils.isEmpty(pageId) || TextUtils.isEmpty(regionId)) {
			return null;
		}
		String assetId = null;
		ArrayList<MrswSheets.MrswSheet.MrswOverlayA> list = getOverlayAList(getSheetNumberByPageId(pageId));
		if(list != null) {
			int count = list.size();
			for(int i = 0; i < count; i++) {
				if(pageId.equals(list.get(i).getPage()) && regionId.equals(list.get(i).getRegion())) {
					return list.get(i).getRange();
				}
			}
		}
		return assetId;
	}
	
	/**
	 * Only "identifier" ranges are checked. Their value goes through Integer and back to a string,
	 * so a value of "007" matches slide_id "7". A non-numeric value throws NumberFormatException.
	 */
	public String getRangeIdBySlideImg(String assetId, String slide_id) {
		MrswAssets.MrswAsset asset = getAsset(assetId);
		if(asset != null) {
			MrswAssets.MrswAsset.MrswSource source = getAssetSource(asset.getId());
			if(source != null) {
				ArrayList<MrswRange> list = source.getRangeList();
				int count = list.size();
				for(int i = 0; i < count; i++) {
					MrswRange range = list.get(i);
					if(range.getType().equals("identifier")) {
						if(TextUtils.equals(slide_id, String.valueOf(Integer.valueOf(range.getValue())))) {
							return range.getId();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects every "byte" range overlapping start..end, with both ends inclusive. For a query of
	 * 10..20, a range of 20..30 is included because 10<=30 and 20>=20, while 21..30 is not.
	 * Returns an empty list, not null, when nothing overlaps.
	 */
	public ArrayList<String> getRangeIdListByTextPositionRange(String assetId, int start, int end) {
		ArrayList<String> list = new ArrayList<String>();
		MrswAssets.MrswAsset.MrswSource source = getAssetSource(assetId);
		if(source != null) {
			ArrayList<MrswRange> rangeList = source.getRangeList();
			int count = rangeList.size();
			for(int i = 0; i < count; i++) {
				MrswRange range = rangeList.get(i);
				if(range.getType().equals("byte")) {
					int rangeStart = Integer.valueOf(range.getValue());
					int rangeEnd = Integer.valueOf(range.getValueEnd());
					if(start <= rangeEnd && end >= rangeStart) {
						list.add(range.getId());
					}
				}
			}
		}
		return list;
	}

	/**
	 * id must be non-null because equals is called on it. "byte" and "identifier" ranges both
	 * return their start value parsed as an integer; other types, or no match, return 0.
	 */
	public int getRangeStart(String assetId, String id) {
		MrswAssets.MrswAsset asset = getAsset(assetId);
		if(asset != null) {
			MrswAssets.MrswAsset.MrswSource source = getAssetSource(asset.getId());
			if(source != null) {
				ArrayList<MrswRange> list = source.getRangeList();
				int count = list.size();
				MrswRange range = null;
				for(int i = 0; i < count; i++) {
					if(id.equals(list.get(i).getId())) {
						range = list.get(i);
						break;
					}
				}
				if(range != null) {
					if(range.getType().equals("byte")) {
						return Integer.valueOf(range.getValue());
					} else if(range.getType().equals("identifier")) {
						return Integer.valueOf(range.getValue());
					}
				}
			}
		}
		return 0;
	}
	
	public HashMap<String, MrswRectangle> getRectangleMap(int sheetNumber) {
		HashMap<String, MrswRectangle> map = null;
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			map = sheet.getRectangleMap();
		}

		return map;
	}

	/**
	 * Returns null for an invalid sheet or an id with no rectangle.
	 */
	public MrswRectangle getRegion(int sheetNumber, String id) {
		MrswRectangle region = null;
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			region = sheet.getRectangleMap().get(id);
		}
		return region;
	}
	
	/**
	 * Finds the region id through the sheet's overlay A entries and then looks up that rectangle.
	 * When no overlay matches, the rectangle map is queried with a null key.
	 */
	public MrswSheets.MrswSheet.MrswRectangle getRegion(int sheetNumber, String assetId, String id) {
		return getRegion(sheetNumber, getRegionByAssetAndRange(sheetNumber, assetId, id));
	}
	
	public MrswSheet getSheet(int sheetNumber) {
		MrswSheet sheet = null;
		if(isValidSheetNumber(sheetNumber)) {
			MrswSheets sheets = issue.getSheets();
			sheet = sheets.getSheetMapElementByIndex(sheetNumber);
		}
		return sheet;
	}

	public MrswSheet getSheet(String sheetId) {
		MrswSheets sheets = issue.getSheets();
		return sheets.getSheetMapElement(sheetId);
	}
	
	public String getSheetId(int sheetNumber) {
		String id = null;
		if(isValidSheetNumber(sheetNumber)) {
			id = getSheet(sheetNumber).getId();
		}
		return id;
	}
	
	/**
	 * In page mode the page's id is mapped back to the sheet that holds it, and viewNumber is
	 * reused to hold that sheet number.
	 */
	public String getSheetId(int viewNumber, boolean isSheetViewMode) {
		String id = null;
		if(isSheetViewMode) {
			if(isValidSheetNumber(viewNumber)) {
				id = getSheet(viewNumber).getId();
			}
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				viewNumber = getSheetNumberByPageId(page.getId());
				id = getSheet(viewNumber).getId();
			}
		}
		return id;
	}
	
	public LinkedHashMap<String, MrswSheet> getSheetMap() {
		MrswSheets sheets = issue.getSheets();
		return sheets.getSheetMap();
	}
	
	public int getSheetMapSize() {
		MrswSheets sheets = issue.getSheets();
		return sheets.getSheetMapSize();
	}
	
	/**
	 * Returns 0 for an unknown page id, so such ids fall back to the first sheet.
	 */
	public int getSheetNumberByPageId(String pageId) {
		int sheetNumber = 0;
		MrswPage page = getPage(pageId);
		if(page != null) {
			sheetNumber = page.getSheetNumber();
		}
		return sheetNumber;
	}
	
	/**
	 * Returns -1 when the view number is out of range in either mode.
	 */
	public int getSheetNumberContainsPage(int viewNumber, boolean isSheetViewMode) {
		int sheetNumber = -1;
		if(isSheetViewMode) {
			if(isValidSheetNumber(viewNumber)) {
				sheetNumber = viewNumber;
			}
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				sheetNumber = page.getSheetNumber();
			}
		}
		return sheetNumber;
	}

	/**
	 * Boolean.parseBoolean treats only "true", ignoring case, as true. The paper sizes drop "pt"
	 * and parse as floats, so "595.3pt" becomes 595.3. Any other case returns (false, null), so
	 * the point is null exactly when zoom control is off.
	 */
	public Pair<Boolean, PointF> getSheetPaperSizeInfo(int sheetNumber) {
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			boolean controlZoom = Boolean.parseBoolean(sheet.getControlZoom());
			if(controlZoom == true) {
				float width = Float.parseFloat(sheet.getPaperWidth().replace("pt", ""));
				float height = Float.parseFloat(sheet.getPaperHeight().replace("pt", ""));
				return new Pair<Boolean, PointF>(controlZoom, new PointF(width, height));
			}
		}
		return new Pair<Boolean, PointF>(false, null);
	}
	
	public Rect getSheetRect(int sheetNumber) {
		Rect rect = new Rect();
		MrswSheet sheet = getSheet(sheetNumber);
		if(sheet != null) {
			rect.set(sheet.getRect());
		}
		return rect;
	}

	/**
	 * Maps left, right, top and bottom to 0, 1, 2 and 3. Any other value returns 0, the same as
	 * left, and a null spine throws.
	 */
	public int getSpine() {
		MrswSheets sheets = issue.getSheets();
		int spine = 0;
		String id = sheets.getSpine();
		if(id.equals("left")) {
			spine = 0;
		} else if(id.equals("right")) {
			spine = 1;
		} else if(id.equals("top")) {
			spine = 2;
		} else if(id.equals("bottom")) {
			spine = 3;
		}
		return spine;
	}
	
	public String[] getSrcPathArray(int viewNumber, boolean isSheetViewMode) {
		ArrayList<MrswPage> pageList = null;
		if(isSheetViewMode) {
			pageList = getPageListBySheetNumber(viewNumber);
		} else {
			MrswPage page = getPage(viewNumber);
			if(page != null) {
				pageList = new ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage>();
				pageList.add(page);
			}
		}
		return getSrcPathArray(pageList);
	}
	
	/**
	 * Returns null, never an empty array, when the list is null or empty; otherwise returns the
	 * pages' src values in list order.
	 */
	public String[] getSrcPathArray(ArrayList<MrswPage> pageList) {
		String[] array = null;
		if(pageList != null && pageList.size() > 0) {
			int count = pageList.size();
			array = new String[count];
			for(int i = 0; i < count; i++) {
				array[i] = pageList.get(i).getSrc();
			}
		}
		return array;
	}

	public String getThumbnailPath(String pageId) {
		MrswPage pageInfo = getPage(pageId);
		return (pageInfo != null) ? pageInfo.getThumbnail() : null;
	}
	
	/**
	 * Same shape as getSrcPathArray, with thumbnail paths instead of sources.
	 */
	public String[] getThumbnailPathArray(ArrayList<MrswPage> pageList) {
		String[] array = null;
		if(pageList != null && pageList.size() > 0) {
			int count = pageList.size();
			array = new String[count];
			for(int i = 0; i < count; i++) {
				array[i] = pageList.get(i).getThumbnail();
			}
		}
		return array;
	}

	public MrswTts getTts() {
		return issue.getTts();
	}
	
	// Replaces the @@(name)@@ placeholders of the var's src with the URL's query values and the current date
	public String getVarConvertUrl(URL url) {
		// The var is chosen by the URL authority and used without a null check. Query pairs fill
		// placeholders by name: with query "id=12&x" and a src holding "@@(id)@@" and "@@(x)@@",
		// these become "12" and "". Only the text between the first and second "=" is used, and
		// java.net.URL leaves query values undecoded. Query values are inserted before the date
		// placeholders are expanded.
		String src = getVar(url.getAuthority()).getSrc();
		for(String query : url.getQuery() != null ? url.getQuery().split("&") : new String[0]) {
			String[] queryArray = query.split("=");
			src = src.replace(String.format("@@(%s)@@", queryArray[0]), queryArray.length > 1 ? queryArray[1] : "");
		}
		// One Date feeds every field, so minutes, seconds and other parts all come from the same
		// instant. Locale.ENGLISH keeps the output in ASCII digits.
		Date now = new Date();
		src = src.replace("@@(date:yyyy)@@", new SimpleDateFormat("yyyy", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:yy)@@", new SimpleDateFormat("yy", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:MM)@@", new SimpleDateFormat("MM", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:M)@@", new SimpleDateFormat("M", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:dd)@@", new SimpleDateFormat("dd", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:d)@@", new SimpleDateFormat("d", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:HH)@@", new SimpleDateFormat("HH", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:H)@@", new SimpleDateFormat("H", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:mm)@@", new SimpleDateFormat("mm", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:m)@@", new SimpleDateFormat("m", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:ss)@@", new SimpleDateFormat("ss", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:s)@@", new SimpleDateFormat("s", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:SSS)@@", new SimpleDateFormat("SSS", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:SS)@@", new SimpleDateFormat("SS", Locale.ENGLISH).format(now));
		src = src.replace("@@(date:S)@@", new SimpleDateFormat("S", Locale.ENGLISH).format(now));
		return src;
	}
	
	/**
	 * The count of valid view numbers for the chosen mode.
	 */
	public int getViewMapSize(boolean isSheetViewMode) {
		return isSheetViewMode ? getSheetMapSize() : getPageMapSize();
	}
	
	/**
	 * An unknown id yields 0 in both modes, through the fallbacks of the two helpers.
	 */
	public int getViewNumberByPageId(String id, boolean isSheetViewMode) {
		return isSheetViewMode ? getSheetNumberByPageId(id) : getPageNumberByPageId(id);
	}

	/**
	 * True when any asset reports MeCL text; stops at the first one found.
	 */
	public boolean hasMeCLText() {
		LinkedHashMap<String, MrswAsset> map = getAssetMap();
		for(Map.Entry<String, MrswAsset> entrySet : map.entrySet()) {
			if(entrySet.getValue().hasMeCLText()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any page on the sheet has exactly the slices type string. An invalid sheet gives
	 * false.
	 */
	public boolean isSlicesTypeSheet(int sheetNumber) {
		ArrayList<MrswPage> pageList = getPageListBySheetNumber(sheetNumber);
		if(pageList != null) {
			for(MrswPage page : pageList) {
				if(page.getType().equals("application/x-vnd.dalvozo.morissue.slices")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * False for an invalid sheet; otherwise compares the sheet's size attribute to "viewport".
	 */
	public boolean isViewportSizeSheet(int sheetNumber) {
		MrswSheet sheet = getSheet(sheetNumber);
		return sheet != null ? sheet.getSize().equals("viewport") : false;
	}

	/**
	 * Replaces the composition in the shared issue, so every later getComposition call sees the
	 * new value.
	 */
	public void setComposition(MrswComposition composition) {
		issue.setComposition(composition);
	}

	/**
	 * Writes into the issue's speech settings, which getTts returns, so this requires a non-null
	 * tts section.
	 */
	public void setSupportSpeechHighlight(boolean isSupportHighlight) {
		issue.getTts().setSupportHighlight(isSupportHighlight);
	}
}
