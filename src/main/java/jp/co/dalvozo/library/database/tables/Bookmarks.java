/*
 * Names the bookmarks table and its columns for the DAO queries, and also serves as a mutable row
 * holder that BookmarksDaoImpl reads in insert and update. _ID comes from BaseColumns. The String
 * getters pass their field through MrswTextUtils.getBlankIfEmpty, while the Integer getters return
 * the raw field, which stays null until its setter is called.
 */
package jp.co.dalvozo.library.database.tables;

import android.provider.BaseColumns;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public class Bookmarks implements BaseColumns, Serializable {
	public static final String TABLE_NAME = "bookmarks";
	public static final String COLUMN_CONTENT_ID = "_content_id"; //	コンテンツID
	public static final String COLUMN_PAGE_ID = "_page_id"; //	ページID
	public static final String COLUMN_PAGE_NUMBER = "_page_number"; //	ページ番号
	public static final String COLUMN_PAGE_IMAGE = "_page_image"; //	ページ画像
	/**
	 * The DAO queries treat type 1 rows as the bookmarks listed per content and per page, and type
	 * 0 rows as the ones the Auto methods read.
	 */
	public static final String COLUMN_TYPE = "_type"; //	ブックマークタイプ
	public static final String COLUMN_LABEL = "_label"; //	ラベル
	public static final String COLUMN_COMMENT = "_comment"; //	コメント
	public static final String COLUMN_DEVICE_TYPE = "_device_type"; //	端末種別
	/**
	 * The Java name says enabled while the stored column is _validity; queries should refer to the
	 * constant rather than a literal.
	 */
	public static final String COLUMN_ENABLED = "_validity"; //	有効/無効
	public static final String COLUMN_UPDATE_DATE = "_update_date"; //	更新日時
	public static final String COLUMN_REGISTRATION_DATE = "_registration_date"; //	登録日時
	
	private String contentId = null;
	private String pageId = null;
	/**
	 * insert binds pageNumber, type and enabled with bindLong, so if any of them is still null the
	 * Integer unboxing throws a NullPointerException before a row is written.
	 */
	private Integer pageNumber = null;
	private String pageImage = null;
	private Integer type = null;
	private String label = null;
	private String comment = null;
	private String deviceType = null;
	private Integer enabled = null;
	private String updateDate = null;
	private String registrationDate = null;

	public String getComment() {
		return MrswTextUtils.getBlankIfEmpty(comment);
	}
	public String getContentId() {
		return MrswTextUtils.getBlankIfEmpty(contentId);
	}
	public String getDeviceType() {
		return MrswTextUtils.getBlankIfEmpty(deviceType);
	}
	/**
	 * Returned unchanged and possibly null; update puts it into ContentValues as is.
	 */
	public Integer getEnabled() {
		return enabled;
	}
	public String getLabel() {
		return MrswTextUtils.getBlankIfEmpty(label);
	}
	public String getPageId() {
		return MrswTextUtils.getBlankIfEmpty(pageId);
	}
	public String getPageImage() {
		return MrswTextUtils.getBlankIfEmpty(pageImage);
	}
	public Integer getPageNumber() {
		return pageNumber;
	}
	public String getRegistrationDate() {
		return MrswTextUtils.getBlankIfEmpty(registrationDate);
	}
	public Integer getType() {
		return type;
	}
	public String getUpdateDate() {
		return MrswTextUtils.getBlankIfEmpty(updateDate);
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setEnabled(Integer enabled) {
		this.enabled = enabled;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	public void setPageImage(String pageImage) {
		this.pageImage = pageImage;
	}
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	/**
	 * Built from the getters, so string fields appear as MrswTextUtils.getBlankIfEmpty returns
	 * them, and the type is shown under the label mType.
	 */
	@Override
	public String toString() {
		return "{"
				+ " contentId=" + getContentId()
				+ ", pageId=" + getPageId()
				+ ", pageNumber=" + getPageNumber()
				+ ", pageImage=" + getPageImage()
				+ ", mType=" + getType()
				+ ", label=" + getLabel()
				+ ", comment=" + getComment()
				+ ", deviceType=" + getDeviceType()
				+ ", enabled=" + getEnabled()
				+ ", updateDate=" + getUpdateDate()
				+ ", registrationDate=" + getRegistrationDate()
				+ " }"
				;
	}
}
