/*
 * Redeclares both inherited download callbacks, adding none: progress comes as total count,
 * current count and item id, and completion as an int result.
 */
package jp.co.dalvozo.mccomic.interfaces;

import jp.co.dalvozo.common.listeners.MrswDownloadListener;

//------------------------------------------------------------------------
//  ダウンロード完了のコールバック用インターフェース
//------------------------------------------------------------------------
public interface OnDownloadListener extends MrswDownloadListener
{
    @Override
    void onProgressUpdate(int totalCount, int count, String itemId);
    @Override
    void onCallback(int result);
}
