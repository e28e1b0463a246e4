package jp.co.dalvozo.mecl;

/**
 * 
 * MECL の Web 連携ページ情報構造体クラスです。<br>
 */
public class SheetWPageInfo {

	/** テキストBOX番号 */
	private final int textNo;

	/** Web 連携ページの文字列情報（1件あたり2つ） */
	private final String url;
	private final String title;

	/** int メンバー数 */
	public static final int INT_MEMBER_NUM = 1;

	/** String メンバー数 */
	public static final int STRING_MEMBER_NUM = 2;

	/**
	 * Reads INT_MEMBER_NUM (1) int from intIndex and STRING_MEMBER_NUM (2) strings from strIndex.
	 * Record k uses offsets k and k * 2.
	 */
	public SheetWPageInfo(int[] intData, int intIndex, String[] strData, int strIndex) {
		textNo = intData[intIndex];
		url = strData[strIndex];
		title = strData[strIndex + 1];
	}
}
