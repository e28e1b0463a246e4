/*
 * Callbacks for a text search: results arrive with the search text that produced them, and a
 * separate int result reports the outcome.
 */
package jp.co.dalvozo.mccomic.interfaces;

import java.util.ArrayList;

import jp.co.dalvozo.mccomic.parameters.MCOSearchResult;

//------------------------------------------------------------------------
//  検索結果の取得
//------------------------------------------------------------------------
public interface OnGetSearchResultsListener
{
    void onGetSearchResults(String searchText, ArrayList<MCOSearchResult> searchResults);
    void onCallback(int result);
}
