package jp.co.dalvozo.common.listeners;

/**
 * Receives the integer result of showing the viewer.
 */
public interface MrswShowViewerListener {

    /**
     * 処理結果を通知するコールバック
     * @param result    処理結果
     */
    public void onCallback(int result);
}
