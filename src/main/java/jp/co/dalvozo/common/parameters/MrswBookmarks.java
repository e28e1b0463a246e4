package jp.co.dalvozo.common.parameters;

/**
 * Bookmark一覧の詳細情報を保持するためのクラス
 *
 */
public class MrswBookmarks {
    /**
     * Unlike the other parameter classes, these getters return fields as stored, so any of them
     * may return null.
     */
    private String version;     // A version value in String.
    private String xmlns;       // A xmlns value in String.
    private String id;          // A Bookmark ID in String.
    private byte[] syncFormatData;       // A synchronization format data in byte array.
    private MrswBookmarksProperty[] properties;   // Property information of the Bookmark document.

    /**
     * 識別子を取得する
     * @return 識別子を返す
     */
    public String getId() {
        return id;
    }

    /**
     * Bookmarksプロパティ情報を取得する
     * @return Bookmarksプロパティ情報配列を返す
     */
    public MrswBookmarksProperty[] getProperties() {
        return properties;
    }

    /**
     * 同期フォーマットデータを取得する
     * @return 同期フォーマットデータを返す
     */
    public byte[] getSyncFormatData() {
        // Returns the stored array itself, so changes made by the caller affect this object.
        return syncFormatData;
    }

    /**
     * バージョンを取得する
     * @return バージョンを返す
     */
    public String getVersion() {
        return version;
    }

    /**
     * xmlnsを取得する
     * @return xmlnsを返す
     */
    public String getXmlns() {
        return xmlns;
    }

    /**
     * 識別子を設定する
     * @param id   設定する識別子
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Bookmarksプロパティ情報一式を設定する
     * @param properties    設定するプロパティ情報配列
     */
    public void setProperties(MrswBookmarksProperty[] properties) {
        this.properties = properties;
    }

    /**
     * 同期フォーマットデータを設定する
     * @param syncFormatData    設定する同期フォーマットデータ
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
}
