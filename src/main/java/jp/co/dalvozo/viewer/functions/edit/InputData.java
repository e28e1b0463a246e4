package jp.co.dalvozo.viewer.functions.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * 入力情報
 */
public abstract class InputData {
    /**
     * Only the constructor that takes an id sets this. Instances built with the no-argument
     * constructor keep 0.
     */
    private int inputId;

    /**
     * コンストラクタ
     */
    public InputData() {
    }

    /**
     * コンストラクタ
     */
    public InputData(int inputId) {
        this.inputId = inputId;
    }

    /**
     * アノテーション情報をXMLヘルパーに追加する
     *
     * @param output XMLヘルパー
     * @return XMLヘルパー
     */
    protected abstract XmlSerializer writeXml(XmlSerializer output) throws IOException;

    /**
     * アノテーション情報のクローンを生成する
     *
     * @return クローン
     */
    public abstract InputData getClone();

    /**
     * 色設定を取得する
     *
     * @return 色設定
     */
    public int getColor() {
        // The defaults of 0 and null mean the type does not hold that value. Each subclass
        // overrides only the getters for what it stores.
        return 0;
    }

    /**
     * カラータイプを取得する
     *
     * @return カラータイプ
     */
    public int getColorType() {
        return 0;
    }

    /**
     * 描画ポイント情報(ペン情報)を取得する
     *
     * @return 描画ポイント情報
     */
    public ArrayList<Point> getDrawPointList() {
        // Only pen data overrides this. Other types return null here, as they do from every getter
        // they leave alone, so callers must check the mode type or null first.
        return null;
    }

    /**
     * 描画領域を取得する
     *
     * @return 描画領域
     */
    public Rect getDrawRect() {
        return null;
    }

    /**
     * 消去情報(ペン情報)を取得する
     *
     * @return 消去情報
     */
    public ArrayList<Boolean> getEraseList() {
        return null;
    }

    /**
     * アノテーションIDを取得する
     *
     * @return アノテーションID
     */
    public int getInputId() {
        return inputId;
    }

    /**
     * モード種別を取得する
     *
     * @return モード種別
     */
    public abstract int getModeType();

    /**
     * ノート枠のイメージを取得する
     *
     * @param context コンテキスト
     * @param width 幅
     * @param height 高さ
     * @return ノート枠のイメージ
     */
    public Bitmap getNoteFrameImage(Context context, int width, int height) {
        return null;
    }

    /**
     * ノート枠のリソースIDを取得する
     *
     * @return ノート枠のリソースID
     */
    public int getNoteFrameResourceId() {
        return 0;
    }

    /**
     * ノートの縮小画像のイメージを取得する
     *
     * @param context コンテキスト
     * @return ノートの縮小画像のイメージ
     */
    public Bitmap getNoteMinimizedImage(Context context) {
        return null;
    }

    /**
     * 終点を取得する
     *
     * @return 終点
     */
    public Point getPointEnd() {
        return null;
    }

    /**
     * 始点を取得する
     *
     * @return 始点
     */
    public Point getPointStart() {
        return null;
    }

    /**
     * 線の太さを取得する
     *
     * @return 線の太さ
     */
    public float getStroke() {
        return 0;
    }

    /**
     * テキストを取得する
     *
     * @return テキスト
     */
    public String getText() {
        return null;
    }

    /**
     * タイトルを取得する
     *
     * @return タイトル
     */
    public String getTitle(Context context) {
        return null;
    }
}
