package jp.co.dalvozo.common.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * Document Stateの詳細情報を保持するためのクラス
 *
 */
public class MrswDocumentState implements Serializable {
    /**
     * Serializable without a serialVersionUID, so field changes alter the computed id and break
     * loading of earlier serialized instances.
     */
    private String version;             // A version value in String.
    private String xmlns;               // A xmlns value in String.
    private String id;                  // A Document State ID in String.
    /**
     * spine and the character positions default to 0, so an unset value cannot be told apart from
     * 0.
     */
    private int spine;                  // A spine value in Integer.
    /**
     * -1 means unset for both sheetNumber and pageNumber. The getters return it unchanged, so
     * callers test for -1 rather than 0.
     */
    private int sheetNumber = -1;       // A position to be rendered in sheet unit.
    /**
     * The array is stored and returned by reference, may be null, and is left out of toString.
     */
    private byte[] syncFormatData;      // A synchronization format data in byte array.
    private String pageId;              // A Page ID targeted by the synchronization data object.
    private int pageNumber = -1;        // A position to be rendered in page unit.
    private String assetId;             // An asset id specific to the position.
    private String rangeId;             // A Range ID.
    /**
     * Character offsets. Nothing here enforces startPosition <= endPosition.
     */
    private int startPosition;          // A start position of marked range, in character unit
    private int endPosition;            // An end position of marked range, in character unit
    private String infoFilePath;        // Assetの含まれているXMLファイルのパス

    /**
     * 識別子を取得する
     * @return assetId	ドキュメントがアセットに対応している場合、アセット識別子を返します。
     */
    public String getAssetId() {
        return MrswTextUtils.getBlankIfEmpty(assetId);
    }

    /**
     * 終了位置を取得する
     * @return 終了位置を返す
     */
    public int getEndPosition() {
        return endPosition;
    }

    /**
     * Assetの含まれているXMLファイルのパスを取得する
     * @return Assetの含まれているXMLファイルのパスを返す
     */
    public String getInfoFilePath() {
        return MrswTextUtils.getBlankIfEmpty(infoFilePath);
    }

    /**
     * 識別子を取得する
     * @return ドキュメントステートの識別子を返す
     */
    public String getId() {
        return MrswTextUtils.getBlankIfEmpty(id);
    }

    /**
     * ページIdを取得する
     * @return ページIdを返す
     */
    public String getPageId() {
        return MrswTextUtils.getBlankIfEmpty(pageId);
    }

    /**
     * ドキュメントページインデックス番号を取得する
     * <p>
     * 未設定の場合は-1が返却されます。
     * </p>
     * @return ページ番号を返す
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * 範囲識別子を取得する
     * @return 範囲識別子を返す
     */
    public String getRangeId() {
        return MrswTextUtils.getBlankIfEmpty(rangeId);
    }

    /**
     * 含まれるシート番号を取得する
     * <p>
     * 未設定の場合は-1が返却されます。
     * </p>
     * @return シート番号を返す
     */
    public int getSheetNumber() {
        return sheetNumber;
    }

    /**
     * スパインを取得する
     * @return スパインを返す
     */
    public int getSpine() {
        return spine;
    }

    /**
     * 開始位置を取得する
     * @return 開始位置を返す
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * 同期データを取得する
     * @return 同期データを返す
     */
    public byte[] getSyncFormatData() {
        // Returns the same array instance that was set.
        return syncFormatData;
    }

    /**
     * バージョンを取得する
     * @return バージョンを返す
     */
    public String getVersion() {
        return MrswTextUtils.getBlankIfEmpty(version);
    }

    /**
     * xmlnsを取得する
     * @return xmlnsを返す
     */
    public String getXmlns() {
        return MrswTextUtils.getBlankIfEmpty(xmlns);
    }

    /**
     * 識別子を設定する
     * @param assetId	設定する識別子
     */
    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    /**
     * 終了位置を設定する
     * @param endPosition    設定する終了位置
     */
    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    /**
     * 識別子を設定する
     * @param id    設定する識別子
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * AssetのXMLファイルパスを設定する
     * @param infoFilePath    設定するAssetのXMLファイルパス
     */
    public void setInfoFilePath(String infoFilePath) {
        this.infoFilePath = infoFilePath;
    }

    /**
     * ページIdを設定する
     * @param pageId    設定するページId
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * ドキュメントページインデックス番号を設定する
     * @param pageNumber    設定するページ番号
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * 範囲識別子を設定する
     * @param rangeId   設定する範囲識別子
     */
    public void setRangeId(String rangeId) {
        this.rangeId = rangeId;
    }

    /**
     * 含まれるシート番号を設定する
     * @param sheetNumber    設定するシート番号
     */
    public void setSheetNumber(int sheetNumber) {
        this.sheetNumber = sheetNumber;
    }

    /**
     * スパインを設定する
     * @param spine 設定するスパイン
     */
    public void setSpine(int spine) {
        this.spine = spine;
    }

    /**
     * 開始位置を設定する
     * @param startPosition 設定する開始位置
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * 同期データを設定する
     * @param syncFormatData    設定する同期データ
     */
    public void setSyncFormatData(byte[] syncFormatData) {
        this.syncFormatData = syncFormatData;
    }

    /**
     * バージョンを設定する
     * @param version   設定するバージョン
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * xmlnsを設定する
     * @param xmlns 設定するxmlns
     */
    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    /**
     * このクラスの情報を文字列で返す
     * @return  このクラスの要素の文字列
     */
    public String toString() {
        // Omits version, xmlns, sheetNumber and syncFormatData.
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append("id=");
        sb.append(this.getId());
        sb.append(", ");
        sb.append("spine=");
        sb.append(this.getSpine());
        sb.append(", ");
        sb.append("pageId=");
        sb.append(this.getPageId());
        sb.append(", ");
        sb.append("pageNumber=");
        sb.append(this.getPageNumber());
        sb.append(", ");
        sb.append("assetId=");
        sb.append(this.getAssetId());
        sb.append(", ");
        sb.append("rangeId=");
        sb.append(this.getRangeId());
        sb.append(", ");
        sb.append("startPosition=");
        sb.append(this.getStartPosition());
        sb.append(", ");
        sb.append("endPosition=");
        sb.append(this.getEndPosition());
        sb.append(", ");
        sb.append("infoFilePath=");
        sb.append(this.getInfoFilePath());
        sb.append(" }");
        return sb.toString();
    }
}
