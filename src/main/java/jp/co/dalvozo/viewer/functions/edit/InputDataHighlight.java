/*
 * Holds one highlight annotation as a straight segment between two points, with a colour and a
 * stroke width, and reports mode type 3 so that InputDataSet can recognise it. A highlight is
 * built in one of three ways: from the editor's current settings through MrswEditorSupporter, from
 * a parsed XML entry map, or as a copy through getClone. writeXml emits the same Stroke, Color and
 * VectorData keys that the map constructor reads, so a written highlight can be rebuilt. hitTest
 * and isWithinXRange both widen the segment's bounding box by the stroke rounded to an int.
 */
package jp.co.dalvozo.viewer.functions.edit;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.dalvozo.common.utils.MrswMathUtils;

import org.xmlpull.v1.XmlSerializer;

/**
 * ハイライト情報
 */
public class InputDataHighlight extends InputData {
    private int color;
    private float stroke;
    /**
     * The start and end points belong to this object. The setters change them in place with
     * Point.set, and the getters return these same instances, so a caller that changes a returned
     * Point moves the highlight.
     */
    private Point pointStart;
    private Point pointEnd;

    /**
     * コンストラクタ
     */
    public InputDataHighlight(Context context) {
        color = 0;
        stroke = 0;
        pointStart = new Point();
        pointEnd = new Point();

        // No inputId is passed here, so the no-argument super constructor leaves it at 0. Colour
        // and stroke come from the editor's current settings for mode 3.
        MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
        setColor(supporter.getColor(context, getModeType()));
        setStroke(supporter.getStrokeWidth(context, getModeType()));
    }

    /**
     * コンストラクタ
     *
     * @param inputId アノテーションID
     * @param entry XML情報
     */
    public InputDataHighlight(int inputId, Map<String, String> entry) {
        super(inputId);

        color = 0;
        stroke = 0;
        pointStart = new Point();
        pointEnd = new Point();

        String color = entry.get("Color");
        if (!TextUtils.isEmpty(color)) {
            setColor(InputDataXmlSupporter.parseColorString(color));
        }

        // A missing or non-numeric Stroke entry makes Float.valueOf throw, so the entry map must
        // carry it.
        setStroke(Float.valueOf(entry.get("Stroke")));

        ArrayList<Point> points = InputDataXmlSupporter.parsePointList(entry.get("VectorData"));
        // Only a list of exactly two points is taken as start and end. Any other count leaves both
        // points at (0,0).
        if (points.size() == 2) {
            pointStart = points.get(0);
            pointEnd = points.get(1);
        }
    }

    /**
     * コンストラクタ
     */
    private InputDataHighlight(InputDataHighlight highlight) {
        super(highlight.getInputId());

        color = 0;
        stroke = 0;
        pointStart = new Point();
        pointEnd = new Point();

        // The coordinates are copied into the clone's own Point objects, so moving the clone's
        // ends does not move the original.
        setColor(highlight.color);
        setStroke(highlight.stroke);
        setPointStart(highlight.pointStart.x, highlight.pointStart.y);
        setPointEnd(highlight.pointEnd.x, highlight.pointEnd.y);
    }

    /**
     * ベクター情報を取得する
     *
     * @return ベクター情報
     */
    private ArrayList<Point> getVectorPoints() {
        // The list holds the live start and end Points, in that order, which matches the two-point
        // form the XML constructor expects.
        ArrayList<Point> points = new ArrayList<Point>();
        points.add(pointStart);
        points.add(pointEnd);
        return points;
    }

    /**
     * アノテーション情報をXMLヘルパーに追加する
     *
     * @param output XMLヘルパー
     * @return XMLヘルパー
     */
    @Override
    protected XmlSerializer writeXml(XmlSerializer output) throws IOException {
        // 線の太さ
        output.startTag(null, "Stroke");
        output.text(String.valueOf(getStroke()));
        output.endTag(null, "Stroke");

        // 色
        output.startTag(null, "Color");
        output.text(InputDataXmlSupporter.colorToHex(color));
        output.endTag(null, "Color");

        // ベクター情報
        output.startTag(null, "VectorData");
        output.text(InputDataXmlSupporter.pointsToString(getVectorPoints()));
        output.endTag(null, "VectorData");

        return output;
    }

    /**
     * 座標がハイライトと重なっているか診断する
     *
     * @param x 座標X
     * @param y 座標Y
     * @return true=重なっている,false=重なっていない
     */
    protected boolean hitTest(int x, int y) {
        // Example: start (10,20), end (50,20) and stroke 5 give the box 5..55 by 15..25, so
        // (30,24) hits and (30,26) misses. All four edges are inclusive.
        int radius = MrswMathUtils.round(stroke);
        int left = Math.min(pointStart.x, pointEnd.x) - radius;
        int top = Math.min(pointStart.y, pointEnd.y) - radius;
        int right = Math.max(pointStart.x, pointEnd.x) + radius;
        int bottom = Math.max(pointStart.y, pointEnd.y) + radius;

        return (left <= x) && (top <= y) && (right >= x) && (bottom >= y);
    }

    /**
     * ハイライトがx座標の範囲内か診断する
     *
     * @param x 始点x
     * @param width 幅
     * @return true=範囲内,false=範囲外
     */
    protected boolean isWithinXRange(int x, int width) {
        // The result is true when the left or right edge falls inside [x, x+width], or when the
        // highlight spans the whole range. Example: for the range 100..200, a highlight spanning
        // 50..250 returns true.
        int radius = MrswMathUtils.round(stroke);
        int left = Math.min(pointStart.x, pointEnd.x) - radius;
        if (left >= x && left <= (x + width)) {
            return true;
        }
        int right = Math.max(pointStart.x, pointEnd.x) + radius;
        if (right >= x && right <= (x + width)) {
            return true;
        }
        if (left < x && right > (x + width)) {
            return true;
        }
        return false;
    }

    /**
     * アノテーション情報のクローンを生成する
     *
     * @return クローン
     */
    @Override
    public InputData getClone() {
        return new InputDataHighlight(this);
    }

    /**
     * 色設定を取得する
     *
     * @return 色設定
     */
    @Override
    public int getColor() {
        return color;
    }

    /**
     * モード種別を取得する
     *
     * @return モード種別
     */
    @Override
    public int getModeType() {
        return 3;
    }

    /**
     * 終点を取得する
     *
     * @return 終点
     */
    @Override
    public Point getPointEnd() {
        return pointEnd;
    }

    /**
     * 始点を取得する
     *
     * @return 始点
     */
    @Override
    public Point getPointStart() {
        return pointStart;
    }

    /**
     * 線の太さを取得する
     *
     * @return 線の太さ
     */
    @Override
    public float getStroke() {
        return stroke;
    }

    /**
     * 色設定を設定する
     *
     * @param color 色
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 終点を設定する
     *
     * @param x 終点X
     * @param y 終点Y
     */
    public void setPointEnd(int x, int y) {
        pointEnd.set(x, y);
    }

    /**
     * 始点を設定する
     *
     * @param x 始点X
     * @param y 始点Y
     */
    public void setPointStart(int x, int y) {
        pointStart.set(x, y);
    }

    /**
     * 線の太さを設定する
     *
     * @param stroke 線の太さ
     */
    public void setStroke(float stroke) {
        // Both the XML constructor and the copy constructor set the width through this method, so
        // the MrswMathUtils.round call with 2 applies on those paths as well as on direct calls.
        this.stroke = MrswMathUtils.round(stroke, 2);
    }

    /**
     * 文字列表記に変換する
     *
     * @return 文字列表記
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("{ ");
        result.append("color=" + color + ", ");
        result.append("stroke=" + stroke + ", ");
        result.append("pointStart=" + pointStart + ", ");
        result.append("pointEnd=" + pointEnd + " }");
        return result.toString();
    }
}
