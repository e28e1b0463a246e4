/*
 * An immutable width and height pair with getters and a debug string form.
 */
package jp.co.dalvozo.common.components;

/**
 * MrswImageComponents
 * 
 *
 */
public class MrswImageComponents {
    /**
     * Both are fixed at construction; there are no setters.
     */
    private int width  = 0;
    private int height = 0;

    /**
     * コンストラクタ
     */
    public MrswImageComponents(int width, int height) {
        this.width  = width;
        this.height = height;
    }

    /**
     * 高さ 取得
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * 幅 取得
     */
    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Formats as, for example, "{ width=640, height=480 }".
        sb.append("{");
        sb.append(" width=");
        sb.append(this.width);
        sb.append(", height=");
        sb.append(this.height);
        sb.append(" }");
        return sb.toString();
    }
}
