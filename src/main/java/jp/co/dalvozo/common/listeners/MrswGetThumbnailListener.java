package jp.co.dalvozo.common.listeners;

import android.graphics.Bitmap;

/**
 * Receives a page's thumbnail bitmap, keyed by its page number.
 */
public interface MrswGetThumbnailListener {

    /**
     * 処理終了を通知するコールバック
     * @param pageNumber    ページ番号
     * @param bitmap        ページのサムネイル
     */
    public void onCallback(int pageNumber, Bitmap bitmap);
}
