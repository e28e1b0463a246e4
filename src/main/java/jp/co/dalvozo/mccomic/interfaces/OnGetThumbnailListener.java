/*
 * Redeclares the single inherited thumbnail callback, which hands back a result code and the
 * bitmap in one call, adding no methods.
 */
package jp.co.dalvozo.mccomic.interfaces;

import android.graphics.Bitmap;

import jp.co.dalvozo.common.listeners.MrswGetThumbnailListener;

//------------------------------------------------------------------------
//  サムネイルを取得する
//------------------------------------------------------------------------
public interface OnGetThumbnailListener extends MrswGetThumbnailListener
{
    @Override
    void onCallback(int result, Bitmap bitmap);
}
