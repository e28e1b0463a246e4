/*
 * Immutable record of one background rectangle read from a packed int buffer: box number, edges
 * and corner radii in 1/100 mm, color and opacity. The constructor consumes exactly INT_MEMBER_NUM
 * ints in declaration order, so the field list, the read order and the constant must change
 * together. Corner radii come as X then Y for left-top, right-top, left-bottom and right-bottom,
 * in that order. Getters return the stored values unchanged, and textNo has none.
 */
package jp.co.dalvozo.mecl;

/**
 * 
 * MECL の背景（文字背景・フレーム背景）情報構造体クラスです。<br>
 */
public class SheetBgInfo {

	/** テキストBOX番号 */
	private final int textNo;

	/** 左端[1/100mm] */
	private final int left;

	/** 上端[1/100mm] */
	private final int top;

	/** 右端[1/100mm] */
	private final int right;

	/** 下端[1/100mm] */
	private final int bottom;

	/** 背景色（0xRRGGBB） */
	private final int bgColor;

	/** 背景の不透明度（0～1000） */
	private final int bgAlpha;

	/** 角丸半径[1/100mm] */
	private final int radiusLeftTopX;
	private final int radiusLeftTopY;
	private final int radiusRightTopX;
	private final int radiusRightTopY;
	private final int radiusLeftBottomX;
	private final int radiusLeftBottomY;
	private final int radiusRightBottomX;
	private final int radiusRightBottomY;

	/** int メンバー数 */
	public static final int INT_MEMBER_NUM = 15;

	/**
	 * Reads INT_MEMBER_NUM (15) ints from intIndex in the field order above. Record k of a packed
	 * buffer starts at k * 15.
	 */
	public SheetBgInfo(int[] intData, int intIndex) {
		// The array must hold at least intIndex + 15 ints, or the reads throw
		// ArrayIndexOutOfBoundsException partway; record 2, for example, reads indices 30 to 44.
		int i = intIndex;
		textNo = intData[i++];
		left = intData[i++];
		top = intData[i++];
		right = intData[i++];
		bottom = intData[i++];
		bgColor = intData[i++];
		bgAlpha = intData[i++];
		radiusLeftTopX = intData[i++];
		radiusLeftTopY = intData[i++];
		radiusRightTopX = intData[i++];
		radiusRightTopY = intData[i++];
		radiusLeftBottomX = intData[i++];
		radiusLeftBottomY = intData[i++];
		radiusRightBottomX = intData[i++];
		radiusRightBottomY = intData[i++];
	}

	/**
	 * 背景の不透明度を取得します。
	 * @return 0（透明）～1000（不透明）
	 */
	public int getBgAlpha() {
		return bgAlpha;
	}

	/**
	 * 背景色を取得します。
	 * @return 0xRRGGBB で表された背景色
	 */
	public int getBgColor() {
		return bgColor;
	}

	public int getBottom() {
		return bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getRadiusLeftBottomX() {
		return radiusLeftBottomX;
	}

	public int getRadiusLeftBottomY() {
		return radiusLeftBottomY;
	}

	public int getRadiusLeftTopX() {
		return radiusLeftTopX;
	}

	public int getRadiusLeftTopY() {
		return radiusLeftTopY;
	}

	public int getRadiusRightBottomX() {
		return radiusRightBottomX;
	}

	public int getRadiusRightBottomY() {
		return radiusRightBottomY;
	}

	public int getRadiusRightTopX() {
		return radiusRightTopX;
	}

	public int getRadiusRightTopY() {
		return radiusRightTopY;
	}

	public int getRight() {
		return right;
	}

	public int getTop() {
		return top;
	}
}
