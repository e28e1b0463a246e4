package jp.co.dalvozo.viewer.functions.speech;

/**
 * 読み上げイベントリスナ
 */
public interface SpeechListener {
	/**
	 * 読み上げ開始時の処理
	 */
	public void onPlay();

	/**
	 * 読み上げ終了時の処理
	 */
	public void onStop();

	/**
	 * 一時停止時の処理
	 */
	public void onPause();

	/**
	 * 現在読み上げ中のテキストの範囲を通知する
	 * @param startTextPos 開始位置
	 * @param endTextPos 終了位置
	 */
	public void onUpdateRange(int startTextPos, int endTextPos);

	/**
	 * 現在読み上げ中のテキストの開始位置を通知する
	 * @param currentTextPos 現在読み上げ中のテキスト開始位置
	 */
	public void onUpdateTextPosition(int currentTextPos);
}
