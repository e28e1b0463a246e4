/*
 * Stand-in for the native layout library (libmecl) that jp.co.dalvozo.mecl.MeCL's native methods
 * belong to, which is not here. Not part of the app: a Robolectric shadow, registered in
 * robolectric.properties, whose methods run in place of MeCL's natives.
 *
 * It lets the Java side run. Content is plain: files and streams pass through unchanged, and the
 * timed product key is never decoded (every key is refused, so the key check stays in force).
 * An article's text source is read as plain UTF-8 text and laid out as plainly as the Java side's
 * calls need; it is no typesetter:
 * - The text source is the path given to nativeSetTargetContentMag (the asset source's src),
 *   taken relative to the root path given to nativeInitializeRootPath (the content cache folder).
 * - Text positions (textNo) count 2 per UTF-16 unit of the text: character i is at 2 * i. Ends of
 *   ranges are inclusive (the position of the last character).
 * - Horizontal writing from the top-left corner of the area (no inner margin), in fixed-pitch
 *   cells: the character size is the bookform's size in points at the document's dpi
 *   (round(tenths of a point * dpi / 720) px); a wide (CJK) character takes a full cell of
 *   size * jiOkuri / 10 px, any other character half of it. A line is size * gyoOkuri / 10 px high;
 *   a character's box is centred in it. Lines break at '\n' and where the next cell would pass the
 *   area's width. A sheet holds as many whole lines as fit the area's height (at least one).
 * - http:// and https:// URLs in the text are anchors (AnchorInfo.HTTP), drawn underlined in the
 *   URL link colour.
 * - Glyphs are drawn with android.graphics under NATIVE graphics, else as solid blocks.
 */
package device;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.Bookform;
import jp.co.dalvozo.mecl.MeCL;
import jp.co.dalvozo.mecl.SheetCharInfo;
import jp.co.dalvozo.mecl.SheetInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(value = MeCL.class, isInAndroidSdk = false)
public class ShadowMeCL {
	private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+");
	private static final String URL_TRAILING = ".,;:!?)]}'";

	private static long nextHandle = 1;

	private String rootPath;
	private int dpi = 160;
	private int areaWidth;
	private int areaHeight;
	private int[] bookform = newBookform();
	private int linkColor = 0x1565C0;
	private int urlColor = 0x1565C0;
	private int otherColor = 0x6A1B9A;

	/** The article's text, null until a data source is set. */
	private String text;
	/** Anchor number (from 1) of each character, 0 for none; anchors[n - 1] is {start, end}. */
	private int[] charAnchor;
	private final List<int[]> anchors = new ArrayList<>();
	private final List<String> anchorUrls = new ArrayList<>();

	private Layout layout;
	/** Sheet composed last (from 1), 0 for none. */
	private int sheetNo;

	/** Character size and pitches in px, from the bookform and dpi. */
	private final class Metrics {
		final int size;
		final int full;
		final int half;
		final int linePitch;

		Metrics() {
			int tenthPoints = (int) (bookform[14] / 0.352778 / 1000 + 0.5);
			int charFeed = bookform[17] / 1000;
			int lineFeed = bookform[18] / 1000;
			size = Math.max(1, Math.round(tenthPoints * (dpi > 0 ? dpi : 160) / 720f));
			full = Math.max(1, size * (charFeed > 0 ? charFeed : 10) / 10);
			half = Math.max(1, full / 2);
			linePitch = Math.max(size, size * (lineFeed > 0 ? lineFeed : 17) / 10);
		}
	}

	/** The text broken into lines for one width; per UTF-16 unit its cell and line. */
	private final class Layout {
		final int width;
		final int height;
		final Metrics metrics = new Metrics();
		final int[] x;
		final int[] w;
		final int[] line;
		/** Whether the unit is a character with a record (not '\n', '\r' or a low surrogate). */
		final boolean[] shown;
		/** {start, end} of each line, end exclusive and including its '\n'. */
		final List<int[]> lines = new ArrayList<>();
		final int linesPerSheet;

		Layout(int width, int height) {
			this.width = width;
			this.height = height;
			int n = text.length();
			x = new int[n];
			w = new int[n];
			line = new int[n];
			shown = new boolean[n];
			int start = 0;
			int pos = 0;
			for (int i = 0; i < n; i++) {
				char c = text.charAt(i);
				if (c == '\n') {
					x[i] = pos;
					line[i] = lines.size();
					lines.add(new int[] { start, i + 1 });
					start = i + 1;
					pos = 0;
					continue;
				}
				if (c == '\r' || Character.isLowSurrogate(c)) {
					x[i] = pos;
					line[i] = lines.size();
					continue;
				}
				int cell = isWide(text.codePointAt(i)) ? metrics.full : metrics.half;
				if (pos > 0 && pos + cell > width) {
					lines.add(new int[] { start, i });
					start = i;
					pos = 0;
				}
				x[i] = pos;
				w[i] = cell;
				line[i] = lines.size();
				shown[i] = true;
				pos += cell;
			}
			if (start < n || lines.isEmpty()) {
				lines.add(new int[] { start, n });
			}
			linesPerSheet = Math.max(1, height / metrics.linePitch);
		}

		int sheetCount() {
			return (lines.size() + linesPerSheet - 1) / linesPerSheet;
		}

		int firstLine(int sheet) {
			return (sheet - 1) * linesPerSheet;
		}

		int endLine(int sheet) {
			return Math.min(lines.size(), sheet * linesPerSheet);
		}

		int top(int sheet) {
			return lines.get(firstLine(sheet))[0];
		}

		/** Last unit of the sheet (its final '\n' included). */
		int last(int sheet) {
			int[] end = lines.get(endLine(sheet) - 1);
			return Math.max(top(sheet), end[1] - 1);
		}

		int sheetOf(int index) {
			if (text.isEmpty()) {
				return 1;
			}
			index = Math.max(0, Math.min(text.length() - 1, index));
			return line[index] / linesPerSheet + 1;
		}

		/** Top of the line's band on its sheet. */
		int lineTop(int l) {
			return (l % linesPerSheet) * metrics.linePitch;
		}

		int width() {
			int widest = 0;
			for (int i = 0; i < x.length; i++) {
				widest = Math.max(widest, x[i] + w[i]);
			}
			return widest;
		}
	}

	// ======================================================================
	// Static helpers
	// ======================================================================

	@Implementation
	protected static void nativeClassInit() {
	}

	@Implementation
	protected static void nativeFinalizeClass() {
	}

	@Implementation
	protected static byte[] nativeGetEncryptFileBytes(String path, int key) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies the first file to the second, as the callers pass them (source, destination). */
	@Implementation
	protected static int nativeDecodeFileToFile(String source, String destination, int key) {
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
			copy(in, out);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Copies the stream; neither stream is closed (the caller reads on from a zip stream). */
	@Implementation
	protected static int nativeDecodeMcryptStreamToStream(InputStream in, OutputStream out) {
		try {
			copy(in, out);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	protected static byte[] nativeUnicodeToEUCJP(String text) {
		return text.getBytes(Charset.forName("EUC-JP"));
	}

	/** Plain content carries its user id as it is; none gives an empty one. */
	@Implementation
	protected static String nativeEncodeMCMagazineUID(String uid) {
		return uid != null ? uid : "";
	}

	/** Refuses every key: no timed key can be decoded here. */
	@Implementation
	protected static String nativeDecodeTimedProductKey(String productKey) {
		return null;
	}

	// ======================================================================
	// Document
	// ======================================================================

	@Implementation
	protected long nativeInitializeRootPath(String rootPath, AssetManager assets, int sizeType, int mode, int systemType,
			String viewerSetting, String formSetting, String compSetting, String paragStyle, String charStyle, String font) {
		this.rootPath = rootPath;
		return nextHandle++;
	}

	@Implementation
	protected void nativeSetDisableMihiraki(long handle, int flag) {
	}

	@Implementation
	protected int nativeGetContentNum(long handle) {
		return 0;
	}

	@Implementation
	protected int nativeGetContentSize(long handle, int index) {
		return 0;
	}

	/** No fonts of the content's own: the count is 0. */
	@Implementation
	protected int[] nativeGetFontInfo(long handle, int[] info) {
		info[0] = 0;
		return new int[0];
	}

	@Implementation
	protected String nativeGetFontLabel(long handle, int index) {
		return "";
	}

	@Implementation
	protected void nativeSetAvailableFontFlag(long handle, int fontNo) {
	}

	@Implementation
	protected int[] nativeGetViewerValidity(long handle) {
		return new int[14];
	}

	/**
	 * Horizontal, ruby shown, medium sizes, black text; the three link colours (0xRRGGBB); one
	 * column.
	 */
	@Implementation
	protected int[] nativeGetViewerDefaultValue(long handle) {
		int[] value = new int[22];
		value[1] = 1;
		value[9] = 1;
		value[10] = 2;
		value[11] = 3;
		value[16] = linkColor;
		value[17] = urlColor;
		value[18] = otherColor;
		value[19] = 1;
		value[20] = 1;
		return value;
	}

	@Implementation
	protected void nativeSetLinkColors(long handle, int link, int url, int other) {
		linkColor = link;
		urlColor = url;
		otherColor = other;
	}

	@Implementation
	protected int nativeInitializeDoc(long handle, int width, int height, int dpi) {
		this.areaWidth = width;
		this.areaHeight = height;
		this.dpi = dpi;
		return 0;
	}

	@Implementation
	protected int[] nativeLoadBookform(long handle) {
		return bookform.clone();
	}

	@Implementation
	protected int nativeSetBookform(long handle, int[] form) {
		bookform = form.clone();
		layout = null;
		return 0;
	}

	@Implementation
	protected int[] nativeGetViewerOverrideValue(long handle, String viewerSetting, String formSetting) {
		return null;
	}

	@Implementation
	protected void nativeSetDisableModifyCharColor(long handle, int flag) {
	}

	@Implementation
	protected void nativeSetInheritCharColor(long handle, int flag) {
	}

	@Implementation
	protected void nativeUpdateAreaSize(long handle, int width, int height) {
		areaWidth = width;
		areaHeight = height;
		layout = null;
	}

	/** Reads the article's text; a file that cannot be read gives -1 (no data). */
	@Implementation
	protected int nativeSetTargetContentMag(long handle, String path) {
		byte[] bytes = nativeGetEncryptFileBytes(resolve(path).getPath(), 0);
		if (bytes == null) {
			return -1;
		}
		String read = new String(bytes, StandardCharsets.UTF_8);
		text = read.startsWith("\uFEFF") ? read.substring(1) : read;
		findAnchors();
		layout = null;
		return 0;
	}

	/**
	 * The size that shows the whole text: its widest line and all its lines, laid out at most
	 * maxWidth wide, plus margin on each side, kept between the minimum and maximum sizes.
	 */
	@Implementation
	protected int nativeSizeThatFits(long handle, int minWidth, int minHeight, int maxWidth, int maxHeight, int margin, int[] size) {
		if (text == null) {
			return -1;
		}
		Layout fit = new Layout(Math.max(1, maxWidth - 2 * margin), Integer.MAX_VALUE);
		size[0] = Math.max(minWidth, Math.min(maxWidth, fit.width() + 2 * margin));
		size[1] = Math.max(minHeight, Math.min(maxHeight, fit.lines.size() * fit.metrics.linePitch + 2 * margin));
		return 0;
	}

	@Implementation
	protected void nativeRelease(long handle) {
		text = null;
		layout = null;
		sheetNo = 0;
	}

	// ======================================================================
	// Sheets
	// ======================================================================

	private Layout layout() {
		if (text == null) {
			return null;
		}
		if (layout == null) {
			layout = new Layout(Math.max(1, areaWidth), Math.max(1, areaHeight));
		}
		return layout;
	}

	@Implementation
	protected int nativeGetSheetCount(long handle) {
		Layout l = layout();
		return l != null ? l.sheetCount() : 0;
	}

	@Implementation
	protected int nativeGetSheetNoFromTextNo(long handle, int textNo) {
		Layout l = layout();
		return l != null ? l.sheetOf(textNo / 2) : 0;
	}

	@Implementation
	protected int nativeGetTopTextNoFromSheetNo(long handle, int sheet) {
		Layout l = layout();
		return l != null && sheet >= 1 && sheet <= l.sheetCount() ? 2 * l.top(sheet) : -1;
	}

	@Implementation
	protected int nativeGetLastTextNoFromSheetNo(long handle, int sheet) {
		Layout l = layout();
		return l != null && sheet >= 1 && sheet <= l.sheetCount() ? 2 * l.last(sheet) : -1;
	}

	/** Fills the 15 counts and numbers of SheetInfo; -2 for a sheet past the last. */
	@Implementation
	protected int nativeCompositionBySheetNo(long handle, int sheet, int[] info) {
		Layout l = layout();
		if (l == null) {
			return -1;
		}
		if (sheet < 1 || sheet > l.sheetCount()) {
			return -2;
		}
		sheetNo = sheet;
		Arrays.fill(info, 0);
		info[SheetInfo.DATA_INFO_CHAR_NO] = sheetChars().size();
		info[SheetInfo.DATA_INFO_SHEET_NO] = sheet;
		info[SheetInfo.DATA_INFO_TOP_TEXT_NO] = 2 * l.top(sheet);
		info[SheetInfo.DATA_INFO_LAST_TEXT_NO] = 2 * l.last(sheet);
		info[SheetInfo.DATA_INFO_REF_INDEX] = -1;
		info[SheetInfo.DATA_INFO_LAST_PAGE_FLG_NO] = sheet == l.sheetCount() ? 1 : 0;
		return 1;
	}

	@Implementation
	protected int[] nativeGetDetailErrStatus(long handle) {
		return new int[5];
	}

	/** Indexes of the composed sheet's characters that have records. */
	private List<Integer> sheetChars() {
		List<Integer> chars = new ArrayList<>();
		Layout l = layout();
		if (l != null && sheetNo >= 1 && sheetNo <= l.sheetCount()) {
			for (int i = l.top(sheetNo); i <= l.last(sheetNo) && i < text.length(); i++) {
				if (l.shown[i]) {
					chars.add(i);
				}
			}
		}
		return chars;
	}

	private int charColor(int i) {
		return 0xFF000000 | (charAnchor[i] != 0 ? urlColor : bookform[16]);
	}

	/** Character records of the composed sheet, 21 ints each in SheetCharInfo's order. */
	@Implementation
	protected int nativeGetCharInfo(long handle, int index, int[] data) {
		List<Integer> chars = sheetChars();
		if (data != null) {
			Layout l = layout();
			int o = 0;
			for (int i : chars) {
				int[] record = {
					text.codePointAt(i), 0, 2 * i, l.x[i], l.lineTop(l.line[i]) + (l.metrics.linePitch - l.metrics.size) / 2,
					l.w[i], l.metrics.size, charColor(i), l.w[i], 0, 0, 0, 0, 0, 0, charAnchor[i], 0, 0,
					Character.isISOControl(text.charAt(i)) ? 1 : 0, 1, 0 };
				System.arraycopy(record, 0, data, o, SheetCharInfo.INT_MEMBER_NUM);
				o += SheetCharInfo.INT_MEMBER_NUM;
			}
		}
		return chars.size();
	}

	// Plain text has no images, rules, boxes, backgrounds, gaiji, web pages, audio or video.

	@Implementation
	protected int nativeGetImgInfo(long handle, int[] data, String[] strings) {
		return 0;
	}

	@Implementation
	protected int nativeGetLineInfo(long handle, int index, int[] data) {
		return 0;
	}

	@Implementation
	protected int nativeGetFrameLineInfo(long handle, int[] data) {
		return 0;
	}

	@Implementation
	protected int nativeGetRectInfo(long handle, int index, int[] data) {
		return 0;
	}

	@Implementation
	protected int nativeGetCharBgInfo(long handle, int index, int[] data) {
		return 0;
	}

	@Implementation
	protected int nativeGetFrameBgInfo(long handle, int[] data) {
		return 0;
	}

	@Implementation
	protected int nativeGetGaijiInfo(long handle, int index, int[] data, String[] strings) {
		return 0;
	}

	@Implementation
	protected int nativeGetWPageInfo(long handle, int[] data, String[] strings) {
		return 0;
	}

	@Implementation
	protected int nativeGetAudioInfo(long handle, int[] data, String[] strings) {
		return 0;
	}

	@Implementation
	protected int nativeGetVideoInfo(long handle, int[] data, String[] strings) {
		return 0;
	}

	/**
	 * Draws the composed sheet's characters into all width * height pixels (0 elsewhere), at
	 * position * scale + (left, top). A character inside a (start, end, colour) range takes that
	 * colour; with onlyRanges set, the others are left out.
	 */
	@Implementation
	protected int nativeRasterizeChar(long handle, int[] pixels, int width, int height, int left, int top, float scale,
			int[] rangeColors, int onlyRanges) {
		Arrays.fill(pixels, 0, width * height, 0);
		List<Integer> chars = sheetChars();
		if (chars.isEmpty() || width <= 0 || height <= 0) {
			return 0;
		}
		Layout l = layout();
		boolean real = ShadowView.useRealGraphics();
		Bitmap bitmap = real ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
		Canvas canvas = real ? new Canvas(bitmap) : null;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int drawn = 0;
		for (int i : chars) {
			int code = text.codePointAt(i);
			int color = charColor(i);
			boolean inRange = false;
			for (int r = 0; rangeColors != null && r + 2 < rangeColors.length; r += 3) {
				if (2 * i >= rangeColors[r] && 2 * i <= rangeColors[r + 1]) {
					color = 0xFF000000 | rangeColors[r + 2];
					inRange = true;
					break;
				}
			}
			if (onlyRanges != 0 && !inRange) {
				continue;
			}
			int x = Math.round(l.x[i] * scale) + left;
			int y = Math.round((l.lineTop(l.line[i]) + (l.metrics.linePitch - l.metrics.size) / 2) * scale) + top;
			int w = Math.max(1, Math.round(l.w[i] * scale));
			int h = Math.max(1, Math.round(l.metrics.size * scale));
			boolean blank = Character.isWhitespace(code) || Character.isISOControl(code);
			if (real) {
				paint.setColor(color);
				if (!blank) {
					paint.setTextSize(h);
					paint.setTextScaleX(1f);
					paint.setTypeface(l.w[i] == l.metrics.full ? Typeface.DEFAULT : Typeface.MONOSPACE);
					String glyph = new String(Character.toChars(code));
					// a glyph wider than its cell is narrowed to it
					if (paint.measureText(glyph) > w) {
						paint.setTextScaleX(w / paint.measureText(glyph));
					}
					float baseline = y + h / 2f - (paint.ascent() + paint.descent()) / 2f;
					canvas.drawText(glyph, x + (w - paint.measureText(glyph)) / 2f, baseline, paint);
				}
				if (charAnchor[i] != 0) {
					canvas.drawRect(x, y + h, x + w, y + h + Math.max(1, h / 12), paint);
				}
			} else {
				if (!blank) {
					fill(pixels, width, height, x + w / 8, y + h / 8, x + w - w / 8, y + h - h / 8, color);
				}
				if (charAnchor[i] != 0) {
					fill(pixels, width, height, x, y + h, x + w, y + h + Math.max(1, h / 12), color);
				}
			}
			drawn++;
		}
		if (real) {
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			bitmap.recycle();
		}
		return drawn;
	}

	private static void fill(int[] pixels, int width, int height, int left, int top, int right, int bottom, int color) {
		for (int y = Math.max(0, top); y < Math.min(height, bottom); y++) {
			for (int x = Math.max(0, left); x < Math.min(width, right); x++) {
				pixels[y * width + x] = color;
			}
		}
	}

	// ======================================================================
	// Positions, selection, anchors
	// ======================================================================

	/** Unit under (x, y) on the composed sheet, or -1; with nearest, the closest one instead. */
	private int unitAt(int x, int y, boolean nearest) {
		Layout l = layout();
		if (l == null || sheetNo < 1 || sheetNo > l.sheetCount() || text.isEmpty()) {
			return -1;
		}
		int first = l.firstLine(sheetNo);
		int band = y >= 0 ? y / l.metrics.linePitch : -1;
		if (band < 0 || first + band >= l.endLine(sheetNo)) {
			if (!nearest) {
				return -1;
			}
			band = Math.max(0, Math.min(l.endLine(sheetNo) - 1 - first, band));
		}
		int[] line = l.lines.get(first + band);
		int last = Math.max(line[0], line[1] - 1);
		for (int i = line[0]; i < line[1]; i++) {
			if (l.shown[i] && x >= l.x[i] && x < l.x[i] + l.w[i]) {
				return i;
			}
		}
		if (!nearest) {
			return -1;
		}
		return x < 0 ? line[0] : last;
	}

	@Implementation
	protected int nativeTextNoFromPos(long handle, int x, int y) {
		int i = unitAt(x, y, true);
		return i >= 0 ? 2 * i : -1;
	}

	private int clampUnit(int textNo) {
		return Math.max(0, Math.min(text.length() - 1, textNo / 2));
	}

	/**
	 * One rectangle per line of the composed sheet that the range touches, around its cells and
	 * the height of the line. range receives the ordered, inclusive range.
	 */
	@Implementation
	protected int nativeGetTextRangeRect(long handle, int start, int end, int[] range, int[] rects) {
		Layout l = layout();
		if (l == null || text.isEmpty() || sheetNo < 1 || sheetNo > l.sheetCount()) {
			return 0;
		}
		int a = clampUnit(Math.min(start, end));
		int b = clampUnit(Math.max(start, end));
		range[0] = 2 * a;
		range[1] = 2 * b;
		int count = 0;
		for (int n = l.firstLine(sheetNo); n < l.endLine(sheetNo); n++) {
			int[] line = l.lines.get(n);
			int from = Math.max(a, line[0]);
			int to = Math.min(b, line[1] - 1);
			if (from > to) {
				continue;
			}
			int right = l.x[to] + l.w[to];
			if (right <= l.x[from]) {
				continue;
			}
			if (rects != null) {
				rects[count * 4] = l.x[from];
				rects[count * 4 + 1] = l.lineTop(n);
				rects[count * 4 + 2] = right;
				rects[count * 4 + 3] = l.lineTop(n) + l.metrics.linePitch;
			}
			count++;
		}
		return count;
	}

	@Implementation
	protected String nativeGetTextRangeStr(long handle, int start, int end, int flag) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		return text.substring(clampUnit(Math.min(start, end)), clampUnit(Math.max(start, end)) + 1);
	}

	private void findAnchors() {
		charAnchor = new int[text.length()];
		anchors.clear();
		anchorUrls.clear();
		Matcher m = URL.matcher(text);
		while (m.find()) {
			int end = m.end();
			while (end > m.start() && URL_TRAILING.indexOf(text.charAt(end - 1)) >= 0) {
				end--;
			}
			anchors.add(new int[] { m.start(), end });
			anchorUrls.add(text.substring(m.start(), end));
			Arrays.fill(charAnchor, m.start(), end, anchors.size());
		}
	}

	/**
	 * The URL under (x, y) on the composed sheet, with {AnchorInfo.HTTP, first, last position},
	 * or null where there is none.
	 */
	@Implementation
	protected String nativeGetAnchorInfo(long handle, int x, int y, int[] info) {
		int i = unitAt(x, y, false);
		if (i < 0 || charAnchor[i] == 0) {
			return null;
		}
		int[] anchor = anchors.get(charAnchor[i] - 1);
		info[0] = AnchorInfo.HTTP;
		info[1] = 2 * anchor[0];
		info[2] = 2 * (anchor[1] - 1);
		return anchorUrls.get(charAnchor[i] - 1);
	}

	@Implementation
	protected int nativeGetColorByAnchorID(long handle, int anchorId, int flags) {
		return urlColor;
	}

	// ======================================================================
	// Speech
	// ======================================================================

	/** Searches forward from start; range receives the first and last position of the match. */
	@Implementation
	protected int nativeFindText(long handle, String word, int start, int[] range, int backward, int caseSensitive, int searchTag) {
		if (text == null || word == null || word.isEmpty()) {
			return -1;
		}
		int i = text.indexOf(word, Math.max(0, start / 2));
		if (i < 0) {
			return -1;
		}
		range[0] = 2 * i;
		range[1] = 2 * (i + word.length() - 1);
		return 2 * i;
	}

	/** The text from start to end (inclusive; a negative end means to the end of the text). */
	@Implementation
	protected String nativeGetReadableText(long handle, int start, int end, int ruby, int[] length) {
		if (text == null || start < 0 || start / 2 >= text.length() || (end >= 0 && end < start)) {
			return null;
		}
		int last = end < 0 ? text.length() - 1 : clampUnit(end);
		String readable = text.substring(start / 2, last + 1);
		if (length != null) {
			length[0] = readable.length();
		}
		return readable;
	}

	/** Position of the count-th character counted from pos (pos being the first), or -1 past the end. */
	@Implementation
	protected int nativeGetCharPos(long handle, int pos, int count) {
		int i = pos / 2 + Math.max(1, count) - 1;
		return text != null && pos >= 0 && i < text.length() ? 2 * i : -1;
	}

	// ======================================================================

	private File resolve(String path) {
		String p = path.startsWith("file://") ? path.substring(7) : path;
		File file = new File(p);
		if (!file.isAbsolute() && rootPath != null) {
			file = new File(rootPath.startsWith("file://") ? rootPath.substring(7) : rootPath, p);
		}
		return file;
	}

	private static int[] newBookform() {
		Bookform form = new Bookform();
		form.setTextDir(0);
		return form.toArray();
	}

	/** A CJK, Hangul or full-width character, which takes a full cell. */
	private static boolean isWide(int code) {
		return (code >= 0x1100 && code <= 0x115F) || (code >= 0x2E80 && code <= 0xA4CF) || (code >= 0xAC00 && code <= 0xD7A3)
				|| (code >= 0xF900 && code <= 0xFAFF) || (code >= 0xFE30 && code <= 0xFE4F) || (code >= 0xFF00 && code <= 0xFF60)
				|| (code >= 0xFFE0 && code <= 0xFFE6) || code >= 0x1F000;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
	}
}
