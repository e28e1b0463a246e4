/*
 * A serializable model of one log table entry. Its column-name constants are used by LogsDaoImpl
 * to build SQL, and its fields hold one entry's values, filled through setters after the
 * no-argument constructor. The constructor sets the trial flag to whatever
 * MrswLogSupporter.shapeIsTrial returns for 0.
 */
package jp.co.dalvozo.library.database.tables;

import android.provider.BaseColumns;

import java.io.Serializable;

import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class Logs implements BaseColumns, Serializable {
    public static final String TABLE_NAME          = "logs";
    public static final String COLUMN_CONTENT_ID   = "_content_id";
    public static final String COLUMN_IS_TRIAL     = "_is_trial";
    public static final String COLUMN_DATE         = "_date";
    public static final String COLUMN_ACTION_CODE  = "_action_code";
    public static final String COLUMN_TYPE_CODE    = "_type_code";
    public static final String COLUMN_PAGE_RANGE   = "_page_range";
    public static final String COLUMN_INFO         = "_info";

    /**
     * The String fields stay null until set. LogsDaoImpl.insert binds them with bindString, so
     * contentId, date, pageRange and info must be set before the entry is inserted.
     */
    private String contentId = null;
    private int isTrial      = 0;
    private String date      = null;
    private int actionCode   = 0;
    private int typeCode     = 0;
    private String pageRange = null;
    private String info      = null;

    /**
     * The initial isTrial value 0 is passed through shapeIsTrial here. A later setIsTrial call
     * overrides the result.
     */
    public Logs() {
        isTrial = MrswLogSupporter.shapeIsTrial(isTrial);
    }

    public int getActionCode() {
        return actionCode;
    }

    public String getContentId() {
        return contentId;
    }

    public String getDate() {
        return date;
    }

    public String getInfo() {
        return info;
    }

    public int getIsTrial() {
        return isTrial;
    }

    public String getPageRange() {
        return pageRange;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public void setPageRange(String pageRange) {
        this.pageRange = pageRange;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
}
