/*
 * Callbacks for content data lookup: the data arrives paired with its content id, and a separate
 * int result reports the outcome.
 */
package jp.co.dalvozo.mccomic.interfaces;

import jp.co.dalvozo.mccomic.parameters.MCOContentData;

//------------------------------------------------------------------------
//  コンテンツデータ取得
//------------------------------------------------------------------------
public interface OnGetContentDataListener
{
    void onGetContentData(String contentId, MCOContentData contentData);
    void onCallback(int result);
}
