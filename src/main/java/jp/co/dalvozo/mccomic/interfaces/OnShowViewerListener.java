/*
 * Redeclares the single inherited callback for opening a work in the viewer; the outcome is one
 * int result code.
 */
package jp.co.dalvozo.mccomic.interfaces;

import jp.co.dalvozo.common.listeners.MrswShowViewerListener;

//------------------------------------------------------------------------
//  作品を開くときのコールバック用インターフェース
//------------------------------------------------------------------------
public interface OnShowViewerListener extends MrswShowViewerListener
{
    @Override
    void onCallback(int result);
}
