package jp.co.dalvozo.mccatalog.parameters;

import jp.co.dalvozo.common.parameters.MrswBookmarksProperty;

/**
 * ブックマークプロパティ
 *
 *
 */
public class MCGBookmarksProperty extends MrswBookmarksProperty {

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarksProperty#getComment()
     */
    @Override
    @Deprecated
    public String getComment() {
        // 継承元のメソッドを呼び出す
        return super.getComment();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarksProperty#getDatetime()
     */
    @Override
    public String getDatetime() {
        // 継承元のメソッドを呼び出す
        return super.getDatetime();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarksProperty#getDeviceType()
     */
    @Override
    public String getDeviceType() {
        // 継承元のメソッドを呼び出す
        return super.getDeviceType();
    }

    /*
     * (非 Javadoc)
     *
     * @see jp.co.dalvozo.common.parameters.MrswBookmarksProperty#
     * getDocumentState()
     */
    @Override
    public MCGDocumentState getDocumentState() {
        // 返値を変換
        return (MCGDocumentState) super.getDocumentState();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarksProperty#getImagePath()
     */
    @Override
    public String getImagePath() {
        // 継承元のメソッドを呼び出す
        return super.getImagePath();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarksProperty#getLabel()
     */
    @Override
    public String getLabel() {
        // 継承元のメソッドを呼び出す
        return super.getLabel();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswBookmarksProperty#isEnabled
     * ()
     */
    @Override
    public boolean isEnabled() {
        // 継承元のメソッドを呼び出す
        return super.isEnabled();
    }

}
