/*
 * Serializable reference to a resource given either as an integer id or as a file path. The
 * constructor used sets type to TYPE_ID or TYPE_PATH, and the other value keeps its default. The
 * setters change a value but never the type, so getType keeps reporting the kind chosen at
 * construction.
 */
package jp.co.dalvozo.common.components.internal;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

public class MrswResourceComponents implements Serializable {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_ID = 1;
    public static final int TYPE_PATH = 2;

    private int type;
    private int id;
    private String path;

    public MrswResourceComponents(int id) {
        this.type = TYPE_ID;
        this.id = id;
    }

    public MrswResourceComponents(String path) {
        this.type = TYPE_PATH;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return MrswTextUtils.getBlankIfEmpty(path);
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        String sb = "{ " + "mType=" + getType() + ", id=" + getId() + ", path=" + getPath() + " }";

        return sb;
    }

}
