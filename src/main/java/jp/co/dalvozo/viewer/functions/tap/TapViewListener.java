package jp.co.dalvozo.viewer.functions.tap;

/**
 * TapViewに対するUI操作のリスナ
 */
public interface TapViewListener {
	/**
	 * 画面左側のタップに対する操作通知
	 */
	public void onTapLeft();

	/**
	 * 画面右側のタップに対する操作通知
	 */
	public void onTapRight();

	/**
	 * 2つ以上の指でのタップに対する操作通知
	 */
	public void onTapMulti();
}
