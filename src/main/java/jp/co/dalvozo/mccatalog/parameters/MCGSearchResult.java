package jp.co.dalvozo.mccatalog.parameters;

import java.util.ArrayList;

import jp.co.dalvozo.common.parameters.MrswDocumentState;
import jp.co.dalvozo.common.parameters.MrswSearchResult;

/**
 * 検索結果
 *
 *
 */
public class MCGSearchResult extends MrswSearchResult {

    /*
     * (非 Javadoc)
     *
     * @see jp.co.dalvozo.common.parameters.MrswSearchResult#
     * getDocumentState()
     */
    @Override
    public MCGDocumentState getDocumentState() {
        // フィールドの値を返す
        return this.documentState2;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswSearchResult#getResultText
     * ()
     */
    @Override
    public String getResultText() {
        // 継承元のメソッドを呼び出す
        return super.getResultText();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswSearchResult#getResultTextMain
     * ()
     */
    @Override
    public String getResultTextMain() {
        // 継承元のメソッドを呼び出す
        return super.getResultTextMain();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswSearchResult#getResultTextPrefix
     * ()
     */
    @Override
    public String getResultTextPrefix() {
        // 継承元のメソッドを呼び出す
        return super.getResultTextPrefix();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswSearchResult#getResultTextSuffix
     * ()
     */
    @Override
    public String getResultTextSuffix() {
        // 継承元のメソッドを呼び出す
        return super.getResultTextSuffix();
    }

    /**
     * サムネイルリストの取得
     *
     * @return サムネイルリスト
     */
    public ArrayList<MCGThumbnail> getThumbnailList() {
        // フィールドの値を返す
        return this.thumbnailList;
    }

    /**
     * コンストラクタ
     *
     * @param state
     *            ドキュメント状態
     * @param resultText
     *            検索結果文字列
     * @param resultTextPrefix
     *            検索結果文字列(Prefix)
     * @param resultTextMain
     *            検索結果文字列(Main)
     * @param resultTextSuffix
     *            検索結果文字列(Suffix)
     */
    public MCGSearchResult(MrswDocumentState state, String resultText, String resultTextPrefix, String resultTextMain, String resultTextSuffix) {
        // 継承元のコンストラクタを呼び出す
        super(state, resultText, resultTextPrefix, resultTextMain, resultTextSuffix);

        // 引数を設定
        this.setResultText(resultText);
        // These setters run after the super constructor and pass the same text arguments again,
        // one per part: prefix, main and suffix.
        this.setResultTextPrefix(resultTextPrefix);
        this.setResultTextMain(resultTextMain);
        // The document state is not left to the super constructor. getDocumentState reads only
        // documentState2, which the step below fills with an MCGDocumentState copy of state under
        // state's own page ID. A null state throws a NullPointerException there.
        this.setResultTextSuffix(resultTextSuffix);

        // ドキュメント状態をMCGDocumentState型で設定する
        this.setDocumentState(new MCGDocumentState(state.getPageId(), state));
    }

    /**
     * ドキュメントステートの設定
     *
     * @param documentState
     *            設定するドキュメントステート
     */
    public void setDocumentState(MCGDocumentState documentState) {
        // 引数を設定
        this.documentState2 = documentState;
    }

    /**
     * サムネイルリストの設定
     *
     * @param thumbnailList
     *            設定するサムネイルリスト
     */
    public void setThumbnailList(ArrayList<MCGThumbnail> thumbnailList) {
        // 引数を設定
        this.thumbnailList = thumbnailList;
    }

    // //////////////////////////////////////////////////////////////////////////
    // メンバ変数の宣言

    // ■メンバ変数

    /** ドキュメント状態 */
    private MCGDocumentState documentState2;
    /** サムネイルリスト */
    private ArrayList<MCGThumbnail> thumbnailList = new ArrayList<MCGThumbnail>();

}
