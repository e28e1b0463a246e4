package jp.co.dalvozo.common.listeners;

import android.support.v4.util.Pair;

import java.util.ArrayList;

import jp.co.dalvozo.common.parameters.MrswSearchResult;

/**
 * Receives search results per target file, paired with a string list, and then a final integer
 * result.
 */
public interface MrswSearchListener {
    /**
     * 検索の進捗を通知するコールバック
     * @param searchTargetFileInfo  検索対象ファイルの情報のペア
     * @param searchResults         検索結果
     */
    public void onProgressUpdate(Pair<String, ArrayList<String>> searchTargetFileInfo, ArrayList<MrswSearchResult> searchResults);

    /**
     * 処理結果を通知するコールバック
     * @param result    処理結果
     */
    public void onCallback(int result);
}
