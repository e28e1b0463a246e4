package jp.co.dalvozo.mccatalog.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.parameters.MrswThumbnail;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

/**
 * サムネイル
 */
public class MCGThumbnail extends MrswThumbnail implements Serializable {

    /*
     * (非 Javadoc)
     *
     * @see jp.co.dalvozo.common.parameters.MrswThumbnail#getId()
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
     * jp.co.dalvozo.common.parameters.MrswThumbnail#getImagePath()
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
     * jp.co.dalvozo.common.parameters.MrswThumbnail#getPageNumber()
     */
    @Override
    public int getPageNumber() {
        // 継承元のメソッドを呼び出す
        return super.getPageNumber();
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * jp.co.dalvozo.common.parameters.MrswThumbnail#getSheetNumber()
     */
    @Override
    public int getSheetNumber() {
        // 継承元のメソッドを呼び出す
        return super.getSheetNumber();
    }

    /**
     * コンストラクタ
     *
     * @param page
     *            サムネイル情報を持つページ
     */
    public MCGThumbnail(MrswSheets.MrswSheet.MrswPages.MrswPage page) {
        // 継承元のコンストラクタを呼び出す
        super(page);
    }

}
