package jp.co.dalvozo.mecl;

/**
 * 
 * 文字番号の範囲と、その範囲の文字に使う色を保持するクラスです。<br>
 */
public class RangeColor {

	/** 開始文字番号 */
	public int mStart;

	/** 終了文字番号 */
	public int mEnd;

	/** 文字色 */
	public int mColor;
}
