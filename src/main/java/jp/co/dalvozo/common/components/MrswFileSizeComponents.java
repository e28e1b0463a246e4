/*
 * Holds a mutable file size as an integer amount plus a unit code for KB, MB or GB, and turns the
 * code into its label for display.
 */
package jp.co.dalvozo.common.components;

import java.io.Serializable;

/**
 * MrswFileSizeComponents
 * 
 *
 */
public class MrswFileSizeComponents implements Serializable {
    /** パラメータ */
    private int sizeValue = 0;
    /**
     * The constructor overwrites both of these defaults.
     */
    private int unitType  = UNIT_TYPE_KB;

    /** 単位 */
    public static final int UNIT_TYPE_KB = 0; // KB
    public static final int UNIT_TYPE_MB = 1; // MB
    public static final int UNIT_TYPE_GB = 2; // GB

    /**
     * コンストラクタ
     */
    public MrswFileSizeComponents(int sizeValue, int unitType) {
        this.sizeValue = sizeValue;
        this.unitType  = unitType;
    }

    /**
     * ファイルサイズを取得
     */
    public int getSizeValue() {
        return this.sizeValue;
    }

    /**
     * 単位 文字列を取得
     */
    public String getUnitString() {
        String ret = "";
        // Maps unit codes 0, 1 and 2 to "KB", "MB" and "GB"; any other code, which neither the
        // constructor nor update rejects, yields an empty string.
        switch (this.unitType) {
        case UNIT_TYPE_KB:
            ret = "KB";
            break;

        case UNIT_TYPE_MB:
            ret = "MB";
            break;

        case UNIT_TYPE_GB:
            ret = "GB";
            break;
        }
        return ret;
    }

    /**
     * 単位種別 取得
     */
    public int getUnitType() {
        return this.unitType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints the numeric unit code, not the label: size 5 in MB gives "{ sizeValue=5,
        // unitType=1 }".
        sb.append("{");
        sb.append(" sizeValue=");
        sb.append(this.getSizeValue());
        sb.append(", unitType=");
        sb.append(this.getUnitType());
        sb.append(" }");
        return sb.toString();
    }

    /**
     * 更新
     */
    public void update(int sizeValue, int unitType) {
        // Changes the object in place; the amount is not converted when the unit changes.
        this.sizeValue = sizeValue;
        this.unitType  = unitType;
    }
}
