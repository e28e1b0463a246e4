package jp.co.dalvozo.mecl;

/**
 * 
 * MECL の罫線・網掛け四角情報構造体クラスです。<br>
 */
public class SheetRectInfo {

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

	/** 線幅[1/100mm] */
	private final int lineWidth;

	/** 線色（0xRRGGBB） */
	private final int lineColor;

	/** 線種（2:二重線 3:破線 4:点線 その他:実線） */
	private final int lineStyle;

	/** 描画する辺（1:左 2:上 4:右 8:下 の組み合わせ） */
	private final int rectType;

	/** 描画順（0:前面 1:背面） */
	private final int drawOrder;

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
	public static final int INT_MEMBER_NUM = 18;

	/**
	 * Reads INT_MEMBER_NUM (18) ints from intIndex in the field order above. Record k of a packed
	 * buffer starts at k * 18.
	 */
	public SheetRectInfo(int[] intData, int intIndex) {
		int i = intIndex;
		textNo = intData[i++];
		left = intData[i++];
		top = intData[i++];
		right = intData[i++];
		bottom = intData[i++];
		lineWidth = intData[i++];
		lineColor = intData[i++];
		lineStyle = intData[i++];
		rectType = intData[i++];
		drawOrder = intData[i++];
		radiusLeftTopX = intData[i++];
		radiusLeftTopY = intData[i++];
		radiusRightTopX = intData[i++];
		radiusRightTopY = intData[i++];
		radiusLeftBottomX = intData[i++];
		radiusLeftBottomY = intData[i++];
		radiusRightBottomX = intData[i++];
		radiusRightBottomY = intData[i++];
	}

	public int getBottom() {
		return bottom;
	}

	/**
	 * 描画順を取得します。
	 * @return 0:前面 1:背面
	 */
	public int getDrawOrder() {
		return drawOrder;
	}

	public int getLeft() {
		return left;
	}

	/**
	 * 線色を取得します。
	 * @return 0xRRGGBB で表された線色
	 */
	public int getLineColor() {
		return lineColor;
	}

	/**
	 * 線種を取得します。
	 * @return 2:二重線 3:破線 4:点線 その他:実線
	 */
	public int getLineStyle() {
		return lineStyle;
	}

	public int getLineWidth() {
		return lineWidth;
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

	/**
	 * 描画する辺を取得します。
	 * @return 1:左 2:上 4:右 8:下 の組み合わせ
	 */
	public int getRectType() {
		return rectType;
	}

	public int getRight() {
		return right;
	}

	public int getTop() {
		return top;
	}
}
