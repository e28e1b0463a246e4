package jp.co.dalvozo.mccatalog.parameters;

import jp.co.dalvozo.common.parameters.MrswBookmarks;

/**
 * ブックマーク情報
 *
 *
 */
public class MCGBookmarks extends MrswBookmarks {

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarks#getId()
     */
    @Override
    public String getId() {
        // 継承元のメソッドを呼び出す
        return super.getId();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarks#getProperties ()
     */
    @Override
    public MCGBookmarksProperty[] getProperties() {
        // フィールドの値を返す
        return this.properties2;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarks#getSyncFormatData ()
     */
    @Override
    public byte[] getSyncFormatData() {
        // 継承元のメソッドを呼び出す
        return super.getSyncFormatData();
    }

    /**
     * ブックマークプロパティの設定
     *
     * @param properties
     *            設定するブックマークプロパティ
     */
    @Deprecated
    public void setProperties(MCGBookmarksProperty[] properties) {
        // 引数を設定
        this.properties2 = properties;
    }

    // //////////////////////////////////////////////////////////////////////////
    // メンバ変数の宣言

    // ■メンバ変数

    /** プロパティ */
    private MCGBookmarksProperty[] properties2;

}
