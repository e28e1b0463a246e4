/*
 * A cloneable, serializable snapshot of one page's thumbnail data. The only constructor copies id,
 * image path, page number and sheet number out of a MrswSheets page object, and there are no
 * setters, so these values are fixed after construction. String getters go through
 * MrswTextUtils.getBlankIfEmpty, and toString lists all four fields.
 */
package jp.co.dalvozo.common.parameters;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

/**
 * サムネイル情報を保持するためのクラス
 * <p> {@link #getImagePath()}や{@link #getId()}はnullが返却されず長さ0の空文字列が設定されている場合があります。
 * </p>
 *
 */
public class MrswThumbnail implements Serializable, Cloneable {

    private String id;              //!< 識別子
    private String imagePath;       //!< サムネイルの画像パス
    /**
     * The -1 defaults are always overwritten by the constructor with whatever the page reports.
     */
    private int pageNumber = -1;    //!< ドキュメント内のページインデックス位置
    private int sheetNumber = -1;   //!< シート番号

    /**
     * コンストラクタ
     * <p>
     * pageの表すオブジェクトを元にサムネイル情報を生成するコンストラクタ
     * </p>
     * @param page	入力元の対象となるページオブジェクト
     */
    public MrswThumbnail(MrswSheets.MrswSheet.MrswPages.MrswPage page){
        // page must not be null. Its values are copied once, so later changes to the page are not
        // seen here.
        this.id = page.getId();
        this.imagePath = page.getThumbnail();
        this.pageNumber = page.getPageNumber();
        this.sheetNumber = page.getSheetNumber();
    }

    /**
     * 複製用のメソッド
     * @return	super.clone()の結果をサムネイル情報として返す
     */
    @Override
    public MrswThumbnail clone(){
        try {
            // A field-by-field copy; since the fields are Strings and ints, the copy shares
            // nothing mutable with the original.
            return (MrswThumbnail) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable; it is rethrown as
            // InternalError so clone needs no checked exception.
            throw new InternalError(e.toString());
        }
    }

    /**
     * 識別子を取得する
     * @return 識別子を返す
     */
    public String getId() {
        return MrswTextUtils.getBlankIfEmpty(id);
    }

    /**
     * パスを取得する
     * @return パスを返す
     */
    public String getImagePath() {
        return MrswTextUtils.getBlankIfEmpty(imagePath);
    }

    /**
     * ページ番号を取得する
     * @return ページ番号を返す
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * ドキュメント内のシート番号を取得する
     * @return シート番号を返す
     */
    public int getSheetNumber() {
        return sheetNumber;
    }

    /**
     * このクラスの情報を文字列で返す
     * @return  このクラスの要素の文字列
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append("id=");
        sb.append(this.getId());
        sb.append(", ");
        sb.append("imagePath=");
        sb.append(this.getImagePath());
        sb.append(", ");
        sb.append("pageNumber=");
        sb.append(this.getPageNumber());
        sb.append(", ");
        sb.append("sheetNumber=");
        sb.append(this.getSheetNumber());
        sb.append(" }");
        return sb.toString();
    }
}
