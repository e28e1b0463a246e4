package jp.co.dalvozo.common.components;

import java.io.Serializable;

import jp.co.dalvozo.common.utils.MrswTextUtils;

/**
 * MrswAdvertisementComponents
 * 
 *
 */
public class MrswAdvertisementComponents implements Serializable {
    /**
     * These are set only by the constructor. url may be null.
     */
    private int type      = 0;
    private int width     = 0;
    private int height    = 0;
    private String url    = null;

    /**
     * コンストラクタ
     */
    public MrswAdvertisementComponents(int type, int width, int height, String url) {
        this.type   = type;
        this.width  = width;
        this.height = height;
        this.url    = url;
    }

    /**
     * url 取得
     */
    public String getUrl() {
        return MrswTextUtils.getBlankIfEmpty(this.url);
    }

    /**
     * width 取得
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * height 取得
     */
    public int getHeight() {
        return this.height;
    }
}
