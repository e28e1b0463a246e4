package jp.co.dalvozo.common.parameters;

import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * Class holds details of the Bookmark's property.
 * <p>
 * Bookmarkのプロパティの詳細情報を保持するためのクラス
 * </p>
 *
 */
public class MrswBookmarksProperty {

    /**
     * String getters go through getBlankIfEmpty. documentState and the int flag are returned as
     * stored, so getDocumentState may return null.
     */
    private MrswDocumentState documentState;    // A DocumentState element data.
    private String datetime;        // A datetime of Document State.
    private String comment;         // A comment in String.
    private String label;           // A label in String.
    /**
     * Stored as a raw int, and only the value 1 counts as enabled.
     */
    private int enabled;            // An enabled attribute in Integer, that 1 equivalent to true.
    private String deviceType;      // A device type of the device used for generating the synchronization data object, in String format.
    private String imagePath;       // A document relative path of a thumbnail image file, in String format.

    /**
     * コメントを取得する
     * @return コメントを返す、未設定時は長さ0の文字列が返却されます
     */
    public String getComment() {
        return MrswTextUtils.getBlankIfEmpty(comment);
    }

    /**
     * datetimeを取得する
     * @return datetimeを返す
     */
    public String getDatetime() {
        return MrswTextUtils.getBlankIfEmpty(datetime);
    }

    /**
     * 作成に使用したデバイスタイプを取得する
     * @return 作成に使用したデバイスタイプを返す
     */
    public String getDeviceType() {
        return MrswTextUtils.getBlankIfEmpty(deviceType);
    }

    /**
     * ドキュメント状態を取得する
     * @return ドキュメント状態を返す
     */
    public MrswDocumentState getDocumentState() {
        return documentState;
    }

    /**
     * 有効フラグを取得する
     * @return 有効フラグを返す
     */
    public boolean isEnabled() {
        // Exactly 1 is true. Any other value, such as 0, 2 or -1, is false.
        if (enabled == 1) {
            return true;
        }
        return false;
    }

    /**
     * 有効フラグを取得する
     * <p>
     * 設定されている数値をそのまま返す
     * </p>
     * @return 有効フラグを返す
     */
    public int getEnabled() {
        // Returns the raw value, so values other than 0 and 1 survive a get/set round trip.
        return enabled;
    }

    /**
     * パスを取得する
     * @return パスを返す
     */
    public String getImagePath() {
        return MrswTextUtils.getBlankIfEmpty(imagePath);
    }

    /**
     * ラベルを取得する
     * @return ラベルを返す
     */
    public String getLabel() {
        return MrswTextUtils.getBlankIfEmpty(label);
    }

    /**
     * コメントを設定する
     * @param comment   設定するコメント
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * datetimeを設定する
     * @param datetime  設定するdatetime
     */
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * 作成に使用したデバイスタイプを設定する
     * @param deviceType    設定する作成に使用したデバイスタイプ
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * ドキュメント状態を設定する
     * @param documentState     設定するドキュメント状態
     */
    public void setDocumentState(MrswDocumentState documentState) {
        this.documentState = documentState;
    }

    /**
     * 有効フラグを設定する
     * @param enabled   有効フラグ
     */
    public void setEnabled(int enabled) {
        // The value is stored unchecked. Only isEnabled interprets it.
        this.enabled = enabled;
    }

    /**
     * パスを設定する
     * @param imagePath 設定するパス
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * ラベルを設定する
     * @param label 設定するラベル
     */
    public void setLabel(String label) {
        this.label = label;
    }
}
