/*
 * Static helpers that tint drawables and image buttons with library color resources through SRC_IN
 * filters, derive a ripple color, judge text contrast and darkness, and turn CSS-style color names
 * or hex strings into packed ARGB ints. Each tint helper resolves its color resource through the
 * given Context at call time and applies it straight to the object passed in. The contrast check
 * runs each channel through linearize, feeds the results to luminance for both colors, and only
 * then takes the ratio, while isColorDark weighs the raw 0..255 channels directly. parseColor
 * fills a shared name table on its first call and reuses it afterwards.
 */
package jp.co.dalvozo.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageButton;

import java.util.HashMap;

import jp.co.dalvozo.library.R;

/**
 * Holds no instance state; the only mutable static is the lazily built name table used by
 * parseColor.
 */
public class MrswColorUtils {

	private final static String logTag = MrswColorUtils.class.getSimpleName();

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private MrswColorUtils() {
	}

	/**
	 * Expects linear (not gamma-encoded) components in 0..1; the three weights sum to 1, so the
	 * result also lies in 0..1, with white giving 1 and black 0.
	 */
	static private float luminance(float r, float g, float b) {
		// relative luminance in colorspace ITU-R BT.709
		return 0.2126f * r + 0.7152f * g + 0.0722f * b;
	}

	/**
	 * Undoes the sRGB gamma so that luminance gets linear light, as the WCAG contrast formula
	 * requires.
	 */
	static private float linearize(int colorComponent) {
		// colorComponent is an integer 0..255
		float v = colorComponent / 255.0f;
		// Values at or below the 0.03928 knee use the straight linear segment, and values above it
		// use the power curve. For example, 10 gives v ≈ 0.0392, which takes the linear branch and
		// yields about 0.00304, while 255 gives v = 1.0, which becomes ((1.055)/1.055)^2.4 = 1.
		return v <= 0.03928f ? v / 12.92f
				: (float) Math.pow((v + 0.055f) / 1.055f, 2.4f);
	}
	
	/**
	 * リソースIDからDrawableを作成する。その際に、指定カラーのフィルタを掛ける。
	 * 
	 * @param context
	 * @param id アイコンのリソースID
	 * @param colorId 指定するカラーID
	 * @return Drawable
	 */
	public static Drawable getColorFilter(Context context, int id, int colorId) {
		// Loads the drawable for the resource id; the filter below is then set on the very object
		// that is returned.
		Drawable d = ContextCompat.getDrawable(context, id);
		// SRC_IN keeps the drawable's own alpha (its shape) and replaces every visible pixel's
		// color with the resolved color, so the icon comes out as a flat silhouette in that color.
		d.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
		return d;
	}
	
	/**
	 * mrsw_grey400 の ColorFilter を取得する。Disabled の場合。
	 * 
	 * @param context
	 * @return ColorFilter
	 */
	public static ColorFilter getDisabledColorFilter(Context context) {
		// Builds a new filter object on each call and applies it to nothing; the caller attaches
		// it where needed. It uses the same SRC_IN mode as the tint helpers, so a disabled icon
		// keeps its shape.
		return new PorterDuffColorFilter(ContextCompat.getColor(context,
				R.color.mrsw_grey400), PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * リソースIDからDrawableを作成し、指定カラーではなく mrsw_colorPrimary のカラーフィルタを掛ける。
	 * 
	 * @param context
	 * @param id アイコンのリソースID
	 * @return Drawable
	 */
	public static Drawable getPrimaryColorFilter(Context context, int id) {
		Drawable d = ContextCompat.getDrawable(context, id);
		// Delegates the tinting so that this method and setPrimaryColorFilter always apply the
		// same color and mode.
		MrswColorUtils.setPrimaryColorFilter(context, d);
		return d;
	}
	
	/**
	 * colorの明度を50%にし、Rippleに適したカラーを返却する。
	 * 
	 * @param color
	 * @return Ripple のカラー
	 */
	public static int getRippleColor(int color) {
		float[] hsv = new float[3];
		// Converts to hue, saturation and value, each stored in the array in that order; only the
		// value slot is changed below.
		Color.colorToHSV(color, hsv);
		// Halving V darkens the color while keeping its hue and saturation. For example, white (V
		// = 1) becomes a mid grey with V = 0.5, and pure red becomes a dark red.
		hsv[2] *= 0.5f;
		// HSVToColor without an alpha argument returns a fully opaque color, so any alpha in the
		// input color is dropped.
		return Color.HSVToColor(hsv);
	}

	/**
	 * @return WCAG に基づいて、背景色と文字色の明度コントラスト比が4.5を超えるか
	 */
	public static boolean hasEnoughLuminanceContrastRatio(int backgroundColor, int textColor) {
		// Computes the relative luminance of the background from its linearized channels;
		// Color.red, green and blue ignore alpha, so a translucent color is judged as if it were
		// opaque.
		float bg = luminance(linearize(Color.red(backgroundColor)),
				linearize(Color.green(backgroundColor)),
				linearize(Color.blue(backgroundColor)));
		// Computes the text color's relative luminance the same way. The contrast ratio below then
		// puts the lighter of the two luminances on top, which makes the argument order
		// irrelevant.
		float fg = luminance(linearize(Color.red(textColor)),
				linearize(Color.green(textColor)),
				linearize(Color.blue(textColor)));
		// W3Cの明度コントラスト比算出式に従う
		float contrast = (Math.max(bg, fg) + 0.05f)
				/ (Math.min(bg, fg) + 0.05f);
		// The ratio ranges from 1 (identical colors) to 21 (black on white: (1 + 0.05) / (0 +
		// 0.05)). The comparison is strict, so a pair at exactly 4.5 counts as not enough.
		return contrast > 4.5;
	}

	/**
	 * @return colorが暗い色かどうか
	 */
	public static boolean isColorDark(int color) {
		// 輝度を計算する
		// ITU-R BT.601 係数を採用。
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color
						.blue(color);
		// Uses gamma-encoded 0..255 channels rather than linearize. With a cutoff of 160, pure red
		// (76.2) and mid grey 128 count as dark, while white (255) and pure yellow (225.9) count
		// as light.
		if (brightness < 160.0) {
			return true; // 暗い色
		} else {
			return false; // 明るい色
		}
	}

	/**
	 * Null until the first parseColor call fills it. Keys are lowercase names, and values are
	 * packed ARGB ints.
	 */
	static private HashMap<String, Integer> namedColors = null;

	/**
	 * e.g. "#041fc8" 「"」「'」等を含まない標準のカラー指定を処理する。
	 * 色名は小文字に変換して検索し、見つからなければ Color.parseColor() に委ねる。
	 *
	 * @see Color#parseColor(String)
	 *
	 * @param colorName String
	 *
	 * @return @ColorInt int
	 *
	 * @throws IllegalArgumentException
	 */
	public static int parseColor(String colorName) {
		// Builds the table only once; later calls skip straight to the lookup. Repeated keys
		// simply overwrite the earlier entry with the same value.
		if (namedColors == null) {
			namedColors = new HashMap<>();
			// The one entry with alpha 0, so "transparent" parses to a fully see-through white
			// rather than to black.
			namedColors.put("transparent", Color.argb(0, 255, 255, 255));
			namedColors.put("black", Color.argb(255, 0, 0, 0));
			namedColors.put("silver", Color.argb(255, 192, 192, 192));
			namedColors.put("gray", Color.argb(255, 128, 128, 128));
			namedColors.put("white", Color.argb(255, 255, 255, 255));
			namedColors.put("maroon", Color.argb(255, 128, 0, 0));
			namedColors.put("red", Color.argb(255, 255, 0, 0));
			namedColors.put("purple", Color.argb(255, 128, 0, 128));
			namedColors.put("fuchsia", Color.argb(255, 255, 0, 255));
			namedColors.put("green", Color.argb(255, 0, 128, 0));
			namedColors.put("lime", Color.argb(255, 0, 255, 0));
			namedColors.put("olive", Color.argb(255, 128, 128, 0));
			namedColors.put("yellow", Color.argb(255, 255, 255, 0));
			namedColors.put("navy", Color.argb(255, 0, 0, 128));
			namedColors.put("blue", Color.argb(255, 0, 0, 255));
			namedColors.put("teal", Color.argb(255, 0, 128, 128));
			namedColors.put("aqua", Color.argb(255, 0, 255, 255));
			namedColors.put("aliceblue", Color.argb(255, 240, 248, 255));
			namedColors.put("antiquewhite", Color.argb(255, 250, 235, 215));
			namedColors.put("aqua", Color.argb(255, 0, 255, 255));
			namedColors.put("aquamarine", Color.argb(255, 127, 255, 212));
			namedColors.put("azure", Color.argb(255, 240, 255, 255));
			namedColors.put("beige", Color.argb(255, 245, 245, 220));
			namedColors.put("bisque", Color.argb(255, 255, 228, 196));
			namedColors.put("black", Color.argb(255, 0, 0, 0));
			namedColors.put("blanchedalmond", Color.argb(255, 255, 235, 205));
			namedColors.put("blue", Color.argb(255, 0, 0, 255));
			namedColors.put("blueviolet", Color.argb(255, 138, 43, 226));
			namedColors.put("brown", Color.argb(255, 165, 42, 42));
			namedColors.put("burlywood", Color.argb(255, 222, 184, 135));
			namedColors.put("cadetblue", Color.argb(255, 95, 158, 160));
			namedColors.put("chartreuse", Color.argb(255, 127, 255, 0));
			namedColors.put("chocolate", Color.argb(255, 210, 105, 30));
			namedColors.put("coral", Color.argb(255, 255, 127, 80));
			namedColors.put("cornflowerblue", Color.argb(255, 100, 149, 237));
			namedColors.put("cornsilk", Color.argb(255, 255, 248, 220));
			namedColors.put("crimson", Color.argb(255, 220, 20, 60));
			namedColors.put("cyan", Color.argb(255, 0, 255, 255));
			namedColors.put("darkblue", Color.argb(255, 0, 0, 139));
			namedColors.put("darkcyan", Color.argb(255, 0, 139, 139));
			namedColors.put("darkgoldenrod", Color.argb(255, 184, 134, 11));
			namedColors.put("darkgray", Color.argb(255, 169, 169, 169));
			namedColors.put("darkgreen", Color.argb(255, 0, 100, 0));
			namedColors.put("darkgrey", Color.argb(255, 169, 169, 169));
			namedColors.put("darkkhaki", Color.argb(255, 189, 183, 107));
			namedColors.put("darkmagenta", Color.argb(255, 139, 0, 139));
			namedColors.put("darkolivegreen", Color.argb(255, 85, 107, 47));
			namedColors.put("darkorange", Color.argb(255, 255, 140, 0));
			namedColors.put("darkorchid", Color.argb(255, 153, 50, 204));
			namedColors.put("darkred", Color.argb(255, 139, 0, 0));
			namedColors.put("darksalmon", Color.argb(255, 233, 150, 122));
			namedColors.put("darkseagreen", Color.argb(255, 143, 188, 143));
			namedColors.put("darkslateblue", Color.argb(255, 72, 61, 139));
			namedColors.put("darkslategray", Color.argb(255, 47, 79, 79));
			namedColors.put("darkslategrey", Color.argb(255, 47, 79, 79));
			namedColors.put("darkturquoise", Color.argb(255, 0, 206, 209));
			namedColors.put("darkviolet", Color.argb(255, 148, 0, 211));
			namedColors.put("deeppink", Color.argb(255, 255, 20, 147));
			namedColors.put("deepskyblue", Color.argb(255, 0, 191, 255));
			namedColors.put("dimgray", Color.argb(255, 105, 105, 105));
			namedColors.put("dimgrey", Color.argb(255, 105, 105, 105));
			namedColors.put("dodgerblue", Color.argb(255, 30, 144, 255));
			namedColors.put("firebrick", Color.argb(255, 178, 34, 34));
			namedColors.put("floralwhite", Color.argb(255, 255, 250, 240));
			namedColors.put("forestgreen", Color.argb(255, 34, 139, 34));
			namedColors.put("fuchsia", Color.argb(255, 255, 0, 255));
			namedColors.put("gainsboro", Color.argb(255, 220, 220, 220));
			namedColors.put("ghostwhite", Color.argb(255, 248, 248, 255));
			namedColors.put("gold", Color.argb(255, 255, 215, 0));
			namedColors.put("goldenrod", Color.argb(255, 218, 165, 32));
			namedColors.put("gray", Color.argb(255, 128, 128, 128));
			namedColors.put("green", Color.argb(255, 0, 128, 0));
			namedColors.put("greenyellow", Color.argb(255, 173, 255, 47));
			namedColors.put("grey", Color.argb(255, 128, 128, 128));
			namedColors.put("honeydew", Color.argb(255, 240, 255, 240));
			namedColors.put("hotpink", Color.argb(255, 255, 105, 180));
			namedColors.put("indianred", Color.argb(255, 205, 92, 92));
			namedColors.put("indigo", Color.argb(255, 75, 0, 130));
			namedColors.put("ivory", Color.argb(255, 255, 255, 240));
			namedColors.put("khaki", Color.argb(255, 240, 230, 140));
			namedColors.put("lavender", Color.argb(255, 230, 230, 250));
			namedColors.put("lavenderblush", Color.argb(255, 255, 240, 245));
			namedColors.put("lawngreen", Color.argb(255, 124, 252, 0));
			namedColors.put("lemonchiffon", Color.argb(255, 255, 250, 205));
			namedColors.put("lightblue", Color.argb(255, 173, 216, 230));
			namedColors.put("lightcoral", Color.argb(255, 240, 128, 128));
			namedColors.put("lightcyan", Color.argb(255, 224, 255, 255));
			namedColors.put("lightgoldenrodyellow", Color.argb(255, 250, 250, 210));
			namedColors.put("lightgray", Color.argb(255, 211, 211, 211));
			namedColors.put("lightgreen", Color.argb(255, 144, 238, 144));
			namedColors.put("lightgrey", Color.argb(255, 211, 211, 211));
			namedColors.put("lightpink", Color.argb(255, 255, 182, 193));
			namedColors.put("lightsalmon", Color.argb(255, 255, 160, 122));
			namedColors.put("lightseagreen", Color.argb(255, 32, 178, 170));
			namedColors.put("lightskyblue", Color.argb(255, 135, 206, 250));
			namedColors.put("lightslategray", Color.argb(255, 119, 136, 153));
			namedColors.put("lightslategrey", Color.argb(255, 119, 136, 153));
			namedColors.put("lightsteelblue", Color.argb(255, 176, 196, 222));
			namedColors.put("lightyellow", Color.argb(255, 255, 255, 224));
			namedColors.put("lime", Color.argb(255, 0, 255, 0));
			namedColors.put("limegreen", Color.argb(255, 50, 205, 50));
			namedColors.put("linen", Color.argb(255, 250, 240, 230));
			namedColors.put("magenta", Color.argb(255, 255, 0, 255));
			namedColors.put("maroon", Color.argb(255, 128, 0, 0));
			namedColors.put("mediumaquamarine", Color.argb(255, 102, 205, 170));
			namedColors.put("mediumblue", Color.argb(255, 0, 0, 205));
			namedColors.put("mediumorchid", Color.argb(255, 186, 85, 211));
			namedColors.put("mediumpurple", Color.argb(255, 147, 112, 219));
			namedColors.put("mediumseagreen", Color.argb(255, 60, 179, 113));
			namedColors.put("mediumslateblue", Color.argb(255, 123, 104, 238));
			namedColors.put("mediumspringgreen", Color.argb(255, 0, 250, 154));
			namedColors.put("mediumturquoise", Color.argb(255, 72, 209, 204));
			namedColors.put("mediumvioletred", Color.argb(255, 199, 21, 133));
			namedColors.put("midnightblue", Color.argb(255, 25, 25, 112));
			namedColors.put("mintcream", Color.argb(255, 245, 255, 250));
			namedColors.put("mistyrose", Color.argb(255, 255, 228, 225));
			namedColors.put("moccasin", Color.argb(255, 255, 228, 181));
			namedColors.put("navajowhite", Color.argb(255, 255, 222, 173));
			namedColors.put("navy", Color.argb(255, 0, 0, 128));
			namedColors.put("oldlace", Color.argb(255, 253, 245, 230));
			namedColors.put("olive", Color.argb(255, 128, 128, 0));
			namedColors.put("olivedrab", Color.argb(255, 107, 142, 35));
			namedColors.put("orange", Color.argb(255, 255, 165, 0));
			namedColors.put("orangered", Color.argb(255, 255, 69, 0));
			namedColors.put("orchid", Color.argb(255, 218, 112, 214));
			namedColors.put("palegoldenrod", Color.argb(255, 238, 232, 170));
			namedColors.put("palegreen", Color.argb(255, 152, 251, 152));
			namedColors.put("paleturquoise", Color.argb(255, 175, 238, 238));
			namedColors.put("palevioletred", Color.argb(255, 219, 112, 147));
			namedColors.put("papayawhip", Color.argb(255, 255, 239, 213));
			namedColors.put("peachpuff", Color.argb(255, 255, 218, 185));
			namedColors.put("peru", Color.argb(255, 205, 133, 63));
			namedColors.put("pink", Color.argb(255, 255, 192, 203));
			namedColors.put("plum", Color.argb(255, 221, 160, 221));
			namedColors.put("powderblue", Color.argb(255, 176, 224, 230));
			namedColors.put("purple", Color.argb(255, 128, 0, 128));
			namedColors.put("red", Color.argb(255, 255, 0, 0));
			namedColors.put("rosybrown", Color.argb(255, 188, 143, 143));
			namedColors.put("royalblue", Color.argb(255, 65, 105, 225));
			namedColors.put("saddlebrown", Color.argb(255, 139, 69, 19));
			namedColors.put("salmon", Color.argb(255, 250, 128, 114));
			namedColors.put("sandybrown", Color.argb(255, 244, 164, 96));
			namedColors.put("seagreen", Color.argb(255, 46, 139, 87));
			namedColors.put("seashell", Color.argb(255, 255, 245, 238));
			namedColors.put("sienna", Color.argb(255, 160, 82, 45));
			namedColors.put("silver", Color.argb(255, 192, 192, 192));
			namedColors.put("skyblue", Color.argb(255, 135, 206, 235));
			namedColors.put("slateblue", Color.argb(255, 106, 90, 205));
			namedColors.put("slategray", Color.argb(255, 112, 128, 144));
			namedColors.put("slategrey", Color.argb(255, 112, 128, 144));
			namedColors.put("snow", Color.argb(255, 255, 250, 250));
			namedColors.put("springgreen", Color.argb(255, 0, 255, 127));
			namedColors.put("steelblue", Color.argb(255, 70, 130, 180));
			namedColors.put("tan", Color.argb(255, 210, 180, 140));
			namedColors.put("teal", Color.argb(255, 0, 128, 128));
			namedColors.put("thistle", Color.argb(255, 216, 191, 216));
			namedColors.put("tomato", Color.argb(255, 255, 99, 71));
			namedColors.put("turquoise", Color.argb(255, 64, 224, 208));
			namedColors.put("violet", Color.argb(255, 238, 130, 238));
			namedColors.put("wheat", Color.argb(255, 245, 222, 179));
			namedColors.put("white", Color.argb(255, 255, 255, 255));
			namedColors.put("whitesmoke", Color.argb(255, 245, 245, 245));
			namedColors.put("yellow", Color.argb(255, 255, 255, 0));
			namedColors.put("yellowgreen", Color.argb(255, 154, 205, 50));
		}

		// Only the lookup key is lowercased, so "Navy" finds "navy" and returns argb(255, 0, 0,
		// 128), that is 0xFF000080. A null colorName fails here with a NullPointerException.
		Integer color = namedColors.get(colorName.toLowerCase());
		if (color == null) {
			// Names not in the table, such as "#041fc8", go to the platform parser in their
			// original case; input it cannot read raises IllegalArgumentException, which this
			// method lets propagate to its caller.
			color = Color.parseColor(colorName);
		}
		return color;
	}

	/**
	 * setColorFilter
	 * @param context
	 * @param drawable 色変更するdrawable
	 * @param normal true:アイコンを有効な場合：mrsw_active
	 * 				false:アイコンを無効な場合：mrsw_normal
	 */
	public static void setColorFilter (Context context, Drawable drawable, boolean normal) {
		// True selects mrsw_active and false selects mrsw_normal. The filter is set on the
		// drawable passed in, so the change shows on every view that draws that instance.
		drawable.setColorFilter(normal ? ContextCompat.getColor(context,R.color.mrsw_active) : ContextCompat.getColor(context,R.color.mrsw_normal), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * setColorFilter
	 * @param context
	 * @param imageButton 色変更するimagebutton
	 * @param normal true:アイコンを有効な場合：mrsw_active
	 * 				false:アイコンを無効な場合：mrsw_normal
	 */
	public static void setColorFilter (Context context, ImageButton imageButton, boolean normal) {
		// Same color choice as the Drawable overload. ImageButton.setColorFilter tints the
		// button's image content, not its background.
		imageButton.setColorFilter(normal ? ContextCompat.getColor(context,R.color.mrsw_active) : ContextCompat.getColor(context,R.color.mrsw_normal), PorterDuff.Mode.SRC_IN);
	}

	/** 指定リソースアイコンに色を変更する
	 *
	 * @param context
	 * @param imageButton 色変更するimagebutton
	 * @param idColor 変更する色のresource id
	 */
	public static void setColorFilter(Context context, ImageButton imageButton, int idColor) {
		// Takes a color resource id, not a color int. Passing a packed color here would be looked
		// up as a resource.
		imageButton.setColorFilter(ContextCompat.getColor(context, idColor), PorterDuff.Mode.SRC_IN);
	}

	/** 指定リソースアイコンに色を変更する
	 *
	 * @param context
	 * @param drawable 色変更するdrawable
	 * @param idColor 変更する色のresource id
	 */
	public static void setColorFilter(Context context, Drawable drawable, int idColor) {
		// Like the ImageButton overload, but sets the filter on a Drawable instance.
		drawable.setColorFilter(ContextCompat.getColor(context, idColor), PorterDuff.Mode.SRC_IN);
	}

	/** setColorFilterSelectedBackground
	 * @param context
	 * @param editBtn 背景を変更するimagebutton
	 * @param selected
	 */
	public static void setColorFilterSelectedBackground(Context context, ImageButton editBtn, boolean selected) {
		// Only the background changes; any tint already set on the button's image stays as it is.
		if (selected){
			editBtn.setBackgroundResource(R.drawable.mrsw_edit_background_selected_editable);

		}else{
			// Resource id 0 removes the background entirely instead of swapping in a plain one.
			editBtn.setBackgroundResource(0);
		}
	}

	/** setDisabledColorFilter
	 * @param context
	 * @param imageButton 色変更するimagebutton
	 * @param disable true: mrsw_passive false: mrsw_normal
	 */
	public static void setDisabledColorFilter(Context context, ImageButton imageButton, boolean disable) {
		// True selects mrsw_passive and false selects mrsw_normal, so the false case gives the
		// same color as setColorFilter(context, imageButton, false).
		imageButton.setColorFilter(disable ? ContextCompat.getColor(context, R.color.mrsw_passive) : ContextCompat.getColor(context,R.color.mrsw_normal), PorterDuff.Mode.SRC_IN);
	}

	/**
	 * mrsw_colorPrimary の Color Filter を設定する。
	 * 
	 * @param context
	 * @param drawable 色変更する drawable
	 */
	public static void setPrimaryColorFilter(Context context,
			Drawable drawable) {
		// The shared implementation behind getPrimaryColorFilter. It mutates the drawable in place
		// and returns nothing.
		drawable.setColorFilter(
				ContextCompat.getColor(context, R.color.mrsw_colorPrimary),
				PorterDuff.Mode.SRC_IN);
	}

	/**
	 * mrsw_colorPrimary の Color Filter を設定する。
	 *
	 * @param context
	 * @param imageButton 色変更する imageButton
	 */
	public static void setPrimaryColorFilter(Context context,
									  ImageButton imageButton) {
		// ImageButton counterpart of the Drawable overload above; the color and mode are
		// identical.
		imageButton.setColorFilter(
				ContextCompat.getColor(context, R.color.mrsw_colorPrimary),
				PorterDuff.Mode.SRC_IN);
	}
}
