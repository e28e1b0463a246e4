/*
 * A serializable model of one row in the per-content settings table. Its string constants name the
 * table and columns that ContentSettingsDaoImpl builds its SQL from, and its boxed fields hold one
 * row's values. An instance is created with a content id and then filled through setters.
 * contentFormatType starts at the default 0 and every other field starts null.
 * convertContentFormatType turns a format name into the int key stored in the format type column.
 */
package jp.co.dalvozo.library.database.tables;

import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.Serializable;

public class ContentSettings implements BaseColumns, Serializable {
    public static final String TABLE_NAME                  = "content_settings";
    public static final String COLUMN_CONTENT_ID           = "_content_id";
    public static final String COLUMN_URL                  = "_url";
    public static final String COLUMN_FILE_SIZE            = "_file_size";
    public static final String COLUMN_FILE_COUNT_MAX       = "_file_count_max";
    public static final String COLUMN_FILE_COUNT_PROGRESS  = "_file_count_progress";
    public static final String COLUMN_ISSUE_HASH           = "_issue_hash";
    public static final String COLUMN_LOADING_TYPE         = "_loading_type";
    public static final String COLUMN_CONTENT_FORMAT_TYPE  = "_content_format_type";

    /**
     * Format type that new instances start with, and the value convertContentFormatType returns
     * for a null or empty name.
     */
    public static final int CONTENT_FORMAT_TYPE_DEFAULT = 0;

    /**
     * These boxed fields use null to mean "not set". ContentSettingsDaoImpl.insert unboxes the
     * numeric ones and binds the strings with bindString, so a row must have every field set
     * before it is inserted.
     */
    private String  contentId           = null;
    private String  url                 = null;
    private Long    fileSize            = null;
    private Integer fileCountMax        = null;
    private Integer fileCountProgress   = null;
    private String  issueHash           = null;
    private Integer loadingType         = null;
    private Integer contentFormatType   = CONTENT_FORMAT_TYPE_DEFAULT;

    /**
     * Only the content id is set here; the other fields keep their initial values until a setter
     * is called.
     */
    public ContentSettings(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Keys a format name by its String.hashCode, so equal names always give the same key (for
     * example "a" gives 97). Null or empty input gives 0, the default format type.
     */
    public static int convertContentFormatType(String value) {
        return (!TextUtils.isEmpty(value)) ? value.hashCode() : 0;
    }

    public Integer getContentFormatType() {
        return contentFormatType;
    }

    public String getContentId() {
        return contentId;
    }

    public Integer getFileCountMax() {
        return fileCountMax;
    }

    public Integer getFileCountProgress() {
        return fileCountProgress;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getIssueHash() {
        return issueHash;
    }

    public Integer getLoadingType() {
        return loadingType;
    }

    public String getUrl() {
        return url;
    }

    public void setContentFormatType(Integer contentFormatType) {
        this.contentFormatType = contentFormatType;
    }

    public void setFileCountMax(Integer fileCountMax) {
        this.fileCountMax = fileCountMax;
    }

    public void setFileCountProgress(Integer fileCountProgress) {
        this.fileCountProgress = fileCountProgress;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setIssueHash(String issueHash) {
        this.issueHash = issueHash;
    }

    public void setLoadingType(Integer loadingType) {
        this.loadingType = loadingType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads each field through its getter, so unset fields appear as "null" in the text.
     */
    @Override
    public String toString() {
        return "{ contentId=" + getContentId() +
                ", url=" + getUrl() +
                ", fileSize=" + getFileSize() +
                ", fileCountMax=" + getFileCountMax() +
                ", fileCountProgress=" + getFileCountProgress() +
                ", issueHash=" + getIssueHash() +
                ", loadingType=" + getLoadingType() +
                ", contentFormatType=" + getContentFormatType() + " }";
    }
}
