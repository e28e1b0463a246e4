/*
 * Builds a search-hit snippet from a text and the hit's character range, keeping up to
 * contextLength characters on each side and marking cut ends with an ellipsis. The constructor
 * fills the prefix, main and suffix fields plus a combined resultText equal to prefix + main +
 * suffix, then attaches the page's MrswDocumentState. Getters read those fields through
 * MrswTextUtils.getBlankIfEmpty. The setters are protected, so only this class, subclasses and
 * same-package code can change them.
 */
package jp.co.dalvozo.common.parameters;

import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * 書籍内検索結果の情報を保持するためのクラス
 * <p> {@link #getResultText()}はnullが返却されず長さ0の空文字列が設定されている可能性があります。
 *
 * </p>
 *
 */
public class MrswSearchResult {
    /**
     * Static and not final, so a change affects every snippet built afterwards, in all instances.
     */
    private static int contextLength = 30;  //!< 検索ヒット前後に表示するコンテキストテキストの長さ
    private MrswDocumentState documentState; //!< 検索結果が含まれるページ情報
    private String resultText;          //!< 検索結果の前後を表示するためのテキスト
    private String resultTextPrefix;    //!< 検索文字列の前の文章
    private String resultTextMain;      //!< 検索結果の表示文字列
    private String resultTextSuffix;    //!< 検索文字列の後ろの文章


    /**
     * 内部的にのみ使うコンストラクタ
     */
    public MrswSearchResult(String keyword, String targetText, int startPos, int endPos, MrswDocumentState ds){
        StringBuilder stringBuilder = new StringBuilder();
        // Requires 0 <= startPos <= endPos <= targetText.length(), or substring throws
        // StringIndexOutOfBoundsException. Example: startPos 40 is over 30, so the prefix is "…"
        // plus characters 10 to 39; with startPos 30 or less, the whole head is kept without an
        // ellipsis.
        if ( startPos > contextLength ) {
            stringBuilder.append("…").append(targetText.substring(startPos-contextLength,startPos));
            setResultTextPrefix("…" + targetText.substring(startPos-contextLength,startPos));
        }else{
            stringBuilder.append(targetText.substring(0,startPos));
            setResultTextPrefix(targetText.substring(0, startPos));
        }

        setResultTextMain(targetText.substring(startPos, endPos));

        String suffix = targetText.substring(endPos);
        // The tail is kept whole up to the keyword length plus contextLength characters. Example:
        // a keyword of length 5, a text of length 100 and endPos 45 give a 55-character tail,
        // which is over 35, so the suffix becomes characters 45 to 74 plus "…". A null keyword
        // throws NullPointerException.
        if ( suffix.length() > keyword.length() + contextLength ) {
            // One substring from startPos covers both the match and its contextLength-character
            // tail.
            stringBuilder.append(targetText.substring(startPos, endPos + contextLength)).append("…");
            setResultTextSuffix(targetText.substring(endPos, endPos + contextLength) + "…");
        }else{
            // Short tail: the match and everything after it go into the combined text unchanged.
            stringBuilder.append(targetText.substring(startPos));
            setResultTextSuffix(targetText.substring(endPos));
        }

        setResultText(stringBuilder.toString());

        setDocumentState(ds);
    }

    /**
     * コンストラクタ
     * <p>
     * 引数は使用されません
     * </p>
     */
    @Deprecated
    public MrswSearchResult(MrswDocumentState documentState, String resultText, String resultTextPrefix, String resultTextMain, String resultTextSuffix) {

    }

    /**
     * 検索結果をセットする
     */
    protected void setResultText(String resultText) {
        this.resultText = resultText;
    }

    /**
     * 検索結果前文をセットする
     */
    protected void setResultTextPrefix(String resultTextPrefix) {
        this.resultTextPrefix = resultTextPrefix;
    }

    /**
     * 検索結果の本文をセットする
     */
    protected void setResultTextMain(String resultTextMain) {
        this.resultTextMain = resultTextMain;
    }

    /**
     * 検索結果後文をセットする
     */
    protected void setResultTextSuffix(String resultTextSuffix) {
        this.resultTextSuffix = resultTextSuffix;
    }

    /**
     * 検索結果が含まれるページ情報を取得する
     * @return 検索結果が含まれるページ情報を返す
     */
    public MrswDocumentState getDocumentState() {
        return documentState;
    }

    /**
     * 検索結果テキストを取得する
     * @return 検索結果テキストを返す
     */
    public String getResultText() {
        return MrswTextUtils.getBlankIfEmpty(resultText);
    }

    /**
     * 検索結果の本文を取得する
     * @return 検索結果の本文を返す
     */
    public String getResultTextMain() {
        return MrswTextUtils.getBlankIfEmpty(resultTextMain);
    }

    /**
     * 検索結果前文を取得する
     * @return resultTextPrefix
     */
    public String getResultTextPrefix() {
        return MrswTextUtils.getBlankIfEmpty(resultTextPrefix);
    }

    /**
     * 検索結果後文を取得する
     * @return resultTextSuffix
     */
    public String getResultTextSuffix() {
        return MrswTextUtils.getBlankIfEmpty(resultTextSuffix);
    }

    /**
     * 検索結果が含まれるページ情報を設定する
     * @param documentState 設定するページ情報
     */
    public void setDocumentState(MrswDocumentState documentState) {
        this.documentState = documentState;
    }

    /**
     * このクラスの情報を文字列で返す
     * @return  このクラスの要素の文字列
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append("sheetNumber=");
        // Requires a document state to be set; if it is null, toString throws
        // NullPointerException.
        sb.append(this.getDocumentState().getSheetNumber());
        sb.append(", ");
        sb.append("pageNumber=");
        sb.append(this.getDocumentState().getPageNumber());
        sb.append(", ");
        sb.append("resultTextPrefix=");
        sb.append(this.getResultTextPrefix());
        sb.append(", ");
        sb.append("resultTextMain=");
        sb.append(this.getResultTextMain());
        sb.append(", ");
        sb.append("resultTextSuffix=");
        sb.append(this.getResultTextSuffix());
        sb.append(" }");
        return sb.toString();
    }
}
