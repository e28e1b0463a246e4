/*
 * Describes a clip area by a top-left point, a width and a height. Each value goes through
 * normalize whenever it is set, including from the constructor.
 */
package jp.co.dalvozo.common.components.internal;

import android.graphics.PointF;

import java.math.BigDecimal;

public class MrswClipComponents {

    private PointF leftTop;
    private float width;
    private float height;

    public MrswClipComponents(PointF pointA, float width, float height) {
        setLeftTop(pointA);
        setWidth(width);
        setHeight(height);
    }

    /**
     * Clamps the value to 0 to 1, then rounds half up to four places; for example, 1.5 becomes
     * 1.0, -0.2 becomes 0.0, and 0.25678 becomes 0.2568.
     */
    private float normalize(float param) {
        float result = (param < 0.0f ? 0.0f : param);
        result = (result > 1.0f ? 1.0f : result);
        BigDecimal bigD = (new BigDecimal(result)).setScale(4, BigDecimal.ROUND_HALF_UP);

        return bigD.floatValue();
    }

    public float getHeight() {
        return height;
    }

    public PointF getLeftTop() {
        return leftTop;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = normalize(height);
    }

    /**
     * Rewrites the caller's PointF in place and keeps that same object, so the caller sees the
     * clamped coordinates and any later edits to that point reach this clip unclamped.
     */
    public void setLeftTop(PointF pointA) {
        pointA.x = normalize(pointA.x);
        pointA.y = normalize(pointA.y);
        this.leftTop = pointA;
    }

    public void setWidth(float width) {
        this.width = normalize(width);
    }

    @Override
    public String toString() {
        String sb = "{ " + "leftTop=" + getLeftTop() + ", width=" + getWidth() + ", height=" + getHeight() +
                " }";

        return sb;
    }

}
