/*
 * Static helpers for Android screen metrics, layout choices, hex and byte conversion, rectangle
 * overlap and scaling, and external storage status. Most display methods read the Context's
 * resource DisplayMetrics through getDisplayMetrics2, while the Activity variants query the window
 * manager's default display instead. isLargeScreenSize and isXlargeScreenSize build on
 * getScreenLayout, and isLowerNormalScreenAndHighDensity combines isLargeScreenSize with
 * getDensityDpi.
 */
package jp.co.dalvozo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;

public final class MrswUtils {

	private static final String simpleName = MrswUtils.class.getSimpleName();

	// -------------------- constructor -------------------- //

	private MrswUtils() {
	}

	// -------------------- private -------------------- //

	private static DisplayMetrics getDisplayMetrics2(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	// -------------------- public -------------------- //

	public static String convertBytesToString(byte[] bytes) {
		// Null input returns null; an empty array returns an empty string.
		String string = null;

		if (bytes != null) {
			StringBuilder builder = new StringBuilder(2 * bytes.length);

			for (int i = 0; i < bytes.length; i++) {
				int value = bytes[i];

				// Bytes are signed, so negatives are shifted into 0..255: -1 becomes 255 and
				// prints as "ff".
				if (value < 0) {
					value += 256;
				}
				// Pads to two lowercase hex digits per byte, so 10 becomes "0a" rather than "a".
				if (value < 16) {
					builder.append("0");
				}
				builder.append(Integer.toString(value, 16));
			}
			string = builder.toString();
		}

		return string;
	}

	/**
	 * Writes the int big-endian into the last four slots and leaves any earlier slots zero, e.g.
	 * 0x01020304 with bytesCount 6 gives {0,0,1,2,3,4}. bytesCount must be at least 4 or an index
	 * goes negative and throws.
	 */
	public static byte[] convertIntToBytes(int value, int bytesCount) {
		byte[] bytes = new byte[bytesCount];

		bytes[bytesCount - 1] = (byte)(value & 0xff);
		bytes[bytesCount - 2] = (byte)((value & 0xff00) >>> 8);
		bytes[bytesCount - 3] = (byte)((value & 0xff0000) >>> 16);
		// The unsigned shift keeps the masked top byte in 0..255 even when the int is negative.
		bytes[bytesCount - 4] = (byte)((value & 0xff000000) >>> 24);

		return bytes;
	}

	public static Rect getDefaultDisplayRect(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);

		return new Rect(0, 0, size.x, size.y);
	}

	public static Point getDefaultDisplaySize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);

		return size;
	}

	public static float getDensity(Context context) {
		return getDisplayMetrics2(context).density;
	}

	public static int getDensityDpi(Context context) {
		return getDisplayMetrics2(context).densityDpi;
	}

	public static Rect getDisplayRect(Context context) {
		DisplayMetrics metrics = getDisplayMetrics2(context);

		return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
	}

	public static Point getDisplaySize(Context context) {
		DisplayMetrics metrics = getDisplayMetrics2(context);

		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Small or normal screens get 2 columns in portrait and 3 otherwise; every other size class,
	 * including undefined, gets 3 and 4. Square or undefined orientation counts as non-portrait.
	 */
	public static int getGridViewNumColumns(Configuration configuration) {
		int numColumns = 3;

		switch (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			numColumns = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 3;
			break;
		default:
			numColumns = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 4;
			break;
		}

		return numColumns;
	}

	public static FrameLayout.LayoutParams getPositioningLayoutParams(int x, int y, int width, int height) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);

		// Top-left gravity makes the margins act as absolute x and y offsets inside a FrameLayout.
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;

		return layoutParams;
	}

	public static int getScreenLayout(Context context) {
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean getSpreadMode(Configuration configuration) {
		boolean spreadMode = false;

		// Only landscape enables spread mode; portrait, square and undefined all return false.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			spreadMode = true;
		}

		return spreadMode;
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();

		// The top of the window's visible frame is the space taken above it, which is reported as
		// the status bar height.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		return rect.top;
	}

	public static int getStatusBarHeight(Context context) {
		int height = 0;
		// Looks up the platform dimension by name; getIdentifier returns 0 when it is absent, so
		// the height stays 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (id > 0) {
			height = context.getResources().getDimensionPixelSize(id);
		}

		return height;
	}

	/**
	 * Returns 0 only when mounted read-write, and a distinct negative code from -1001 to -1008 for
	 * each known other state, with -1009 for any unrecognized state. Comparisons ignore case.
	 */
	public static int isActiveStorage() {
		int status;
		String extStorageState = Environment.getExternalStorageState();

		if (extStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			status = 0;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			status = -1001;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
			status = -1002;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
			status = -1003;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
			status = -1004;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
			status = -1005;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
			status = -1006;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
			status = -1007;
		} else if (extStorageState.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
			status = -1008;
		} else {
			status = -1009;
		}
		return status;
	}

	public static boolean isLargeScreenSize(Context context) {
		boolean largeScreenSize = false;

		// Anything but small or normal, including large, xlarge and undefined, counts as large.
		switch (getScreenLayout(context)) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			largeScreenSize = false;
			break;
		default:
			largeScreenSize = true;
			break;
		}

		return largeScreenSize;
	}

	public static boolean isLowerNormalScreenAndHighDensity(Context context) {
		// DENSITY_HIGH is 240 dpi, so a normal screen at 240 dpi gives true and at 320 dpi gives
		// false.
		return !isLargeScreenSize(context) && getDensityDpi(context) <= DisplayMetrics.DENSITY_HIGH;
	}

	public static boolean isRectContainsPart(Rect rect, int left, int top, int right, int bottom) {
		// Edges are inclusive, so rectangles that only touch count as overlapping: rect
		// (0,0,10,10) with left 10 returns true.
		return rect.left <= right && rect.right >= left && rect.top <= bottom && rect.bottom >= top;
	}

	public static boolean isRectContainsPart(Rect rect1, Rect rect2) {
		return rect1.left <= rect2.right && rect1.right >= rect2.left && rect1.top <= rect2.bottom && rect1.bottom >= rect2.top;
	}

	public static boolean isXlargeScreenSize(Context context) {
		boolean xlargeScreenSize = false;

		// Only layouts beyond large, including undefined, return true.
		switch (getScreenLayout(context)) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			xlargeScreenSize = false;
			break;
		default:
			xlargeScreenSize = true;
			break;
		}

		return xlargeScreenSize;
	}

	public static Rect positioningRect(Rect rect, float scale) {
		// Scales without shifting.
		return positioningRect(rect, scale, 0, 0);
	}

	public static Rect positioningRect(Rect rect, float scale, int xOffset, int yOffset) {
		// Each edge is scaled and rounded separately, then the offsets are subtracted: rect
		// (10,20,30,40) at scale 2 with offsets 5 and 5 gives (15,35,55,75).
		Rect scaledRect = new Rect(MrswMathUtils.round(rect.left * scale), MrswMathUtils.round(rect.top * scale),
				MrswMathUtils.round(rect.right * scale), MrswMathUtils.round(rect.bottom * scale));

		scaledRect.offset(-xOffset, -yOffset);

		return scaledRect;
	}

}
