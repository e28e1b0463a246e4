/*
 * Holds one freehand pen stroke as an ordered list of points with a parallel list of erase flags,
 * together with colour, stroke width and a running bounding rectangle, and reports mode type 1.
 * Erasing by position does not delete points: removePoint and removePage only set the flag for a
 * segment. splitByErase later turns the surviving runs into separate pens, which InputDataSet
 * writes to XML in place of the original pen. addPoint keeps the points, flags and bounds in step,
 * and the copy and split constructors build through it.
 */
package jp.co.dalvozo.viewer.functions.edit;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.utils.MrswUtils;

import org.xmlpull.v1.XmlSerializer;

/**
 * ペン情報
 */
public class InputDataPen extends InputData {
    private int color;
    private float stroke;
    private ArrayList<Point> pointList;
    /**
     * Entry i flags the segment from point i to point i+1. The erase methods never set the entry
     * for the last point.
     */
    private ArrayList<Boolean> eraseList;
    /**
     * Widened by each addPoint and used by removePoint and removePage as a pre-check before they
     * scan segments.
     */
    private Rect bounds;

    /**
     * コンストラクタ
     */
    public InputDataPen(Context context) {
        color = 0;
        stroke = 0;
        pointList = new ArrayList<Point>();
        eraseList = new ArrayList<Boolean>();
        bounds = new Rect();

        // No inputId is passed, so it stays 0. Colour and width come from the editor's current
        // settings for mode 1.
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
    public InputDataPen(int inputId, Map<String, String> entry) {
        super(inputId);

        color = 0;
        stroke = 0;
        pointList = new ArrayList<Point>();
        eraseList = new ArrayList<Boolean>();
        bounds = new Rect();

        String color = entry.get("Color");
        if (!TextUtils.isEmpty(color)) {
            setColor(InputDataXmlSupporter.parseColorString(color));
        }

        // A missing or non-numeric Stroke entry makes Float.valueOf throw.
        setStroke(Float.valueOf(entry.get("Stroke")));

        pointList = InputDataXmlSupporter.parsePointList(entry.get("VectorData"));

        // Every loaded point starts unerased, with one flag per point, so the two lists keep the
        // same length.
        for (int i = 0, n = pointList.size(); i < n; ++i) {
            eraseList.add(false);
        }
    }

    /**
     * コンストラクタ
     */
    private InputDataPen(InputDataPen pen) {
        super(pen.getInputId());

        color = 0;
        stroke = 0;
        pointList = new ArrayList<Point>();
        eraseList = new ArrayList<Boolean>();
        bounds = new Rect();

        setColor(pen.color);
        setStroke(pen.stroke);

        // Each point and its flag are added again through addPoint, so the clone has its own lists
        // and bounds. The Point objects themselves are shared with the original.
        for (int i = 0, n = pen.getDrawPointList().size(); i < n; ++i) {
            addPoint(pen.getDrawPointList().get(i),
                     pen.getEraseList().get(i));
        }
    }

    /**
     * コンストラクタ
     */
    private InputDataPen(InputDataPen pen, ArrayList<Point> points) {
        color = 0;
        stroke = 0;
        pointList = new ArrayList<Point>();
        eraseList = new ArrayList<Boolean>();
        bounds = new Rect();

        setColor(pen.color);
        setStroke(pen.stroke);

        // The points are added unerased into this pen's own list, so the caller may clear its
        // working list afterwards.
        for (int i = 0, n = points.size(); i < n; ++i) {
            addPoint(points.get(i));
        }
    }

    /**
     * 消去情報に従って書き込み情報を終了・開始する
     *
     * @return 書き込み情報の配列
     */
    protected ArrayList<InputDataPen> splitByErase() {
        ArrayList<InputDataPen> result = new ArrayList<InputDataPen>();

        int size = pointList.size();
        // Fewer than two points cannot form a segment, so such a pen splits into nothing.
        if (size >= 2) {
            ArrayList<Point> pointList = new ArrayList<Point>();

            for (int i = 0; i < size; ++i) {
                // An erased segment i still ends the current run at point i, so the run keeps the
                // point where erasing begins. If no run is open, the point is dropped.
                if (eraseList.get(i)) {
                    if (pointList.size() > 0) {
                        pointList.add(this.pointList.get(i));
                        result.add(new InputDataPen(this, pointList));
                        pointList.clear();
                    }
                } else {
                    pointList.add(this.pointList.get(i));
                }

                // Example: five points with flags F,F,T,F,F give a pen p0–p2 when i is 2 and a pen
                // p3–p4 at the end. A final run of a single point is discarded.
                if (i == (size - 1) && pointList.size() > 1) {
                    result.add(new InputDataPen(this, pointList));
                }
            }
        }

        return result;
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
        // Writes every point, erased or not. InputDataSet writes the split pens instead, whose
        // points are all unerased.
        output.text(InputDataXmlSupporter.pointsToString(pointList));
        output.endTag(null, "VectorData");

        return output;
    }

    /**
     * ポイントを追加する
     *
     * @param point ポイント
     */
    public void addPoint(Point point) {
        addPoint(point, false);
    }

    /**
     * 消去情報を加えてポイントを追加する
     *
     * @param point ポイント
     * @param erase 消去したかどうか
     */
    public void addPoint(Point point, boolean erase) {
        pointList.add(point);
        eraseList.add(erase);

        // The bounds grow with each added point, which lets the remove methods reject a far-away
        // tap or band before they look at segments.
        bounds.left = Math.min(bounds.left, point.x);
        bounds.top = Math.min(bounds.top, point.y);
        bounds.right = Math.max(bounds.right, point.x);
        bounds.bottom = Math.max(bounds.bottom, point.y);
    }

    /**
     * アノテーション情報のクローンを生成する
     *
     * @return クローン
     */
    @Override
    public InputData getClone() {
        return new InputDataPen(this);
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
     * 描画ポイント情報(ペン情報)を取得する
     *
     * @return 描画ポイント情報
     */
    @Override
    public ArrayList<Point> getDrawPointList() {
        return pointList;
    }

    /**
     * 消去情報(ペン情報)を取得する
     *
     * @return 消去情報
     */
    @Override
    public ArrayList<Boolean> getEraseList() {
        return eraseList;
    }

    /**
     * モード種別を取得する
     *
     * @return モード種別
     */
    @Override
    public int getModeType() {
        return 1;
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
     * すべてのポイントを消去する
     *
     * @return true=すべてのポイントを消去できた,false=できなかった
     */
    public boolean removeAllPoints() {
        pointList.clear();
        eraseList.clear();
        // Reports true even when the pen had no points, so a caller treats every pen as changed.
        return true;
    }

    /**
     * 指定した領域内のポイントを消去する
     *
     * @param x 座標X
     * @param width 幅
     * @param height 高さ
     * @return true=ポイントを消去できた,false=できなかった
     */
    public boolean removePage(int x, int width, int height) {
        boolean removed = false;
        // height is used only in this pre-check against the band from x to x+width and from 0 to
        // height. The loop itself tests x only.
        if (MrswUtils.isRectContainsPart(bounds, x, 0, x + width, height)) {
            int size = pointList.size();
            for (int i = 0; i < (size - 1); ++i) {
                if (!eraseList.get(i)) {
                    Point p1 = pointList.get(i);
                    Point p2 = pointList.get(i + 1);

                    int left = Math.min(p1.x, p2.x);
                    // A segment is flagged when its left end lies in [x, x+width] inclusive, or
                    // when its right end lies strictly inside. Example with x=100 and width=100:
                    // segment 50–150 is flagged by its right end, 200–250 by its left end, and
                    // 50–250 by neither.
                    if (left >= x  && left <= (x + width)) {
                        eraseList.set(i, true);
                        removed = true;
                    } else {
                        int right = Math.max(p1.x, p2.x);
                        if (right > x && right < (x + width)) {
                            eraseList.set(i, true);
                            removed = true;
                        }
                    }
                }
            }
        }
        return removed;
    }

    /**
     * 指定した座標にあるポイントを消去する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return true=ポイントを消去できた,false=できなかった
     */
    public boolean removePoint(int x, int y, float scale) {
        boolean removed = false;
        // The tap radius shrinks as scale grows: 10/scale truncated to an int, so 5 at scale 2 and
        // 20 at scale 0.5.
        int pointRadius = (int) (10 / scale);
        if (MrswUtils.isRectContainsPart(bounds, x - pointRadius, y - pointRadius, x + pointRadius, y + pointRadius)) {
            int size = pointList.size();
            for (int i = 0; i < (size - 1); ++i) {
                if (!eraseList.get(i)) {
                    Point p1 = pointList.get(i);
                    Point p2 = pointList.get(i + 1);

                    // A segment is skipped unless the tap lies within its bounding box widened by
                    // the radius on every side. Every matching segment is flagged, not just the
                    // first.
                    if (Math.min(p1.x, p2.x) - pointRadius > x
                            || Math.min(p1.y, p2.y) - pointRadius > y
                            || Math.max(p1.x, p2.x) + pointRadius < x
                            || Math.max(p1.y, p2.y) + pointRadius < y
                    ) {
                        continue;
                    }

                    eraseList.set(i, true);
                    removed = true;
                }
            }
        }
        return removed;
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
     * 線の太さを設定する
     *
     * @param stroke 線の太さ
     */
    public void setStroke(float stroke) {
        // The constructors and the clones set the width through this method, so the same rounding
        // applies on those paths.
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
        result.append("pointList=" + pointList + ", ");
        result.append("eraseList=" + eraseList + " }");
        return result.toString();
    }
}
