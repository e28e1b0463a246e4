package jp.co.dalvozo.mecl;

/**
 * 
 * MECL の罫線・網掛け線情報構造体クラスです。<br>
 */
public class SheetLineInfo {

	/** テキストBOX番号 */
	private final int textNo;

	/** 始点X位置[1/100mm] */
	private final int startPosX;

	/** 始点Y位置[1/100mm] */
	private final int startPosY;

	/** 終点X位置[1/100mm] */
	private final int endPosX;

	/** 終点Y位置[1/100mm] */
	private final int endPosY;

	/** 線幅[1/100mm] */
	private final int lineWidth;

	/** 線色（0xRRGGBB） */
	private final int lineColor;

	/** 線種（2:二重線 3:破線 4:点線 その他:実線） */
	private final int lineStyle;

	/** 描画順（0:前面 1:背面） */
	private final int drawOrder;

	/** int メンバー数 */
	public static final int INT_MEMBER_NUM = 9;

	/**
	 * Reads INT_MEMBER_NUM (9) ints from intIndex in the field order above. Record k of a packed
	 * buffer starts at k * 9.
	 */
	public SheetLineInfo(int[] intData, int intIndex) {
		int i = intIndex;
		textNo = intData[i++];
		startPosX = intData[i++];
		startPosY = intData[i++];
		endPosX = intData[i++];
		endPosY = intData[i++];
		lineWidth = intData[i++];
		lineColor = intData[i++];
		lineStyle = intData[i++];
		drawOrder = intData[i++];
	}

	/**
	 * 描画順を取得します。
	 * @return 0:前面 1:背面
	 */
	public int getDrawOrder() {
		return drawOrder;
	}

	/**
	 * 終点X位置を取得します。
	 * @return 終点X位置（単位：1/100mm）
	 */
	public int getEndPosX() {
		return endPosX;
	}

	/**
	 * 終点Y位置を取得します。
	 * @return 終点Y位置（単位：1/100mm）
	 */
	public int getEndPosY() {
		return endPosY;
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

	/**
	 * 線幅を取得します。
	 * @return 線幅（単位：1/100mm）
	 */
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * 始点X位置を取得します。
	 * @return 始点X位置（単位：1/100mm）
	 */
	public int getStartPosX() {
		return startPosX;
	}

	/**
	 * 始点Y位置を取得します。
	 * @return 始点Y位置（単位：1/100mm）
	 */
	public int getStartPosY() {
		return startPosY;
	}
}
