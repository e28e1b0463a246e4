package jp.co.dalvozo.common.listeners;

/**
 * Receives per-step progress counts and a final integer result code.
 */
public interface MrswDownloadListener {
    /**
     * 進捗を通知するコールバック
     * @param downloadCount 現在の処理回数
     * @param totalCount    全体の処理回数
     * @param result        ダウンロード結果
     */
    public void onProgressUpdate(int downloadCount, int totalCount, String result);

    /**
     * 処理終了を通知するコールバック
     * @param result    処理結果
     */
    public void onCallback(int result);
}
