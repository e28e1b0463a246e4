/*
 * Holds a document position as the catalog's own state type. It is built either from a page ID
 * alone or by copying a page ID plus another state's ID, spine, asset, range, start and end
 * positions, info file path and page and sheet numbers.
 */
package jp.co.dalvozo.mccatalog.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswDocumentState;

/**
 * ドキュメント状態
 */
public class MCGDocumentState extends MrswDocumentState implements Serializable {

    /**
     * コンストラクタ
     */
    @Deprecated
    public MCGDocumentState() {
    }

    /**
     * コンストラクタ
     *
     * @param pageId
     *            ページID
     */
    public MCGDocumentState(String pageId) {
        // 引数を設定
        this.setPageId(pageId);
    }

    /**
     * コンストラクタ
     *
     * @param pageId
     *            ページID
     * @param state
     *            ドキュメント状態
     */
    public MCGDocumentState(String pageId, MrswDocumentState state) {
        // 引数を設定
        this.setPageId(pageId);
        // The page ID comes from its own parameter rather than from state, so the copy can name a
        // different page; state must be non-null, since its getters are called directly.
        this.setId(state.getId());
        this.setSpine(state.getSpine());
        this.setAssetId(state.getAssetId());
        this.setRangeId(state.getRangeId());
        this.setStartPosition(state.getStartPosition());
        this.setEndPosition(state.getEndPosition());
        this.setInfoFilePath(state.getInfoFilePath());
        this.setPageNumber(state.getPageNumber());
        this.setSheetNumber(state.getSheetNumber());
    }

}
