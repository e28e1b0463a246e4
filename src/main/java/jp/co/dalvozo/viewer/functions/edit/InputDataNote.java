/*
 * Holds one sticky-note annotation: a rectangle on the page, a colour type from 1 to 6 that
 * selects the frame and minimized drawables, free text, and a date that is written out as its
 * title. New notes take ids from a static counter starting at 1000000, while notes rebuilt from
 * XML keep the id they are given; all of them report mode type 2. getTappedComponent combines the
 * private hit tests into one code for the tapped part, and asks MrswEditorSupporter whether the
 * note is currently minimized. writeXml emits the Title, Text, ColorType and Rect keys that the
 * map constructor reads.
 */
package jp.co.dalvozo.viewer.functions.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jp.co.dalvozo.common.utils.MrswTextUtils;
import jp.co.dalvozo.library.R;

import org.xmlpull.v1.XmlSerializer;

/**
 * ノート情報
 */
public class InputDataNote extends InputData {
    /**
     * One fixed pattern with a fixed locale is used both to parse the Title entry and to write it
     * back in getDateString, so stored dates read back the same way whatever the device locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);

    /**
     * The next id for a note built by the no-argument constructor. Each such construction takes
     * the current value and then increments it, so notes created in one run get distinct ids.
     */
    private static int nextId = 1000000;

    private Date date;
    private int colorType;
    private String text;
    private Rect drawRect;
    private String sheetId;
    private String pageId;

    /**
     * コンストラクタ
     */
    public InputDataNote() {
        super(nextId);
        nextId++;

        date = null;
        colorType = 1;
        text = null;
        drawRect = new Rect();
        sheetId = null;
        pageId = null;

        MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
        // The colour type starts at 1 above and is then replaced by the editor's current choice
        // for mode 2.
        setColorType(supporter.getColorType(getModeType()));
    }

    /**
     * コンストラクタ
     *
     * @param inputId アノテーションID
     * @param entry XML情報
     */
    public InputDataNote(int inputId, Map<String, String> entry) {
        super(inputId);

        date = null;
        colorType = 1;
        text = null;
        drawRect = new Rect();
        sheetId = null;
        pageId = null;

        // An empty, missing or unparsable Title leaves the date null instead of failing the load.
        parseDate(entry.get("Title"));
        // ColorType must be present and numeric, otherwise Integer.valueOf throws.
        setColorType(Integer.valueOf(entry.get("ColorType")));
        setText(entry.get("Text"));
        setRect(InputDataXmlSupporter.parseRect(entry.get("Rect")));
    }

    /**
     * コンストラクタ
     */
    private InputDataNote(InputDataNote note) {
        super(note.getInputId());

        date = null;
        colorType = 1;
        text = null;
        drawRect = new Rect();
        sheetId = null;
        pageId = null;

        // The date, colour type, text and rectangle are copied, and the Date object itself is
        // shared with the original. sheetId and pageId are not carried over, so the clone starts
        // with both null.
        setDate(note.date);
        setColorType(note.colorType);
        setText(note.text);
        setRect(note.drawRect);
    }

    /**
     * 座標を設定する
     *
     * @param rect 座標
     */
    private void setRect(Rect rect) {
        // The coordinates are copied into the note's own Rect, so the source rectangle is not
        // kept.
        drawRect.set(rect);
    }

    /**
     * タイトルをDate情報に変換する
     *
     * @param date タイトル
     */
    private void parseDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                this.date = dateFormat.parse(date);
            } catch (ParseException e) {
                this.date = null;
            }
        }
    }

    /**
     * ノートの縮小画像がタップされたか診断する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return true=タップされた,false=そうじゃない
     */
    private boolean hitTestMinimized(int x, int y, float scale) {
        // The minimized icon is a fixed 90-unit square at the rectangle's top-left, independent of
        // scale, with all edges inclusive. When the note is not minimized this test never hits.
        if (MrswEditorSupporter.getSharedInstance().isMinimizedNote(getInputId())) {
            // 縮小画像は固定サイズ
            return (drawRect.left <= x) && !(drawRect.left + 90.0 < x)
                    && (drawRect.top <= y) && (drawRect.top + 90.0 >= y);
        }
        return false;
    }

    /**
     * ヘッダー領域がタップされたか診断する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return true=タップされた,false=そうじゃない
     */
    private boolean hitTestHeader(int x, int y, float scale) {
        // The header strip is 60 divided by scale high, for example 30 units at scale 2, and runs
        // across the full width of the rectangle.
        float height = 60 / scale;
        return (drawRect.left <= x) && (drawRect.right >= x)
                && (drawRect.top <= y) && (drawRect.top + height >= y);
    }

    /**
     * 右下隅がタップされたか診断する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return true=タップされた,false=そうじゃない
     */
    private boolean hitTestBottomRightCorner(int x, int y, float scale) {
        // This is a square of 60/scale at the bottom-right. For rect (100,100,400,300) at scale 1
        // it spans x 340..400 and y 240..300.
        float length = 60 / scale;
        return !(drawRect.right - length > x) && (drawRect.right >= x)
                && !(drawRect.bottom - length > y) && (drawRect.bottom >= y);
    }

    /**
     * 右上隅がタップされたか診断する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return true=タップされた,false=そうじゃない
     */
    private boolean hitTestTopRightCorner(int x, int y, float scale) {
        // The top-right zone is twice as wide as it is tall, 120/scale by 60/scale, and lies
        // inside the header strip.
        float width = 120 / scale;
        float height = 60 / scale;
        return !(drawRect.right - width > x) && (drawRect.right >= x)
                && (drawRect.top <= y) && (drawRect.top + height >= y);
    }

    /**
     * 領域内がタップされたか診断する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return true=タップされた,false=そうじゃない
     */
    private boolean hitTestBody(int x, int y, float scale) {
        // This is a plain inclusive rectangle test. scale is not used because the body is the
        // whole rectangle.
        return (drawRect.left <= x) && (drawRect.right >= x)
                && (drawRect.top <= y) && (drawRect.bottom >= y);
    }

    /**
     * アノテーション情報をXMLヘルパーに追加する
     *
     * @param output XMLヘルパー
     * @return XMLヘルパー
     */
    @Override
    protected XmlSerializer writeXml(XmlSerializer output) throws IOException {
        // タイトル
        output.startTag(null, "Title");
        // Writes the date from getDateString in the same pattern that parseDate reads back.
        output.text(getDateString());
        output.endTag(null, "Title");

        // テキスト
        output.startTag(null, "Text");
        // The serializer escapes the text itself, as the parser unescapes it once on reading.
        output.text(getText());
        output.endTag(null, "Text");

        // カラータイプ
        output.startTag(null, "ColorType");
        output.text(String.valueOf(colorType));
        output.endTag(null, "ColorType");

        // 座標
        output.startTag(null, "Rect");
        // The XML constructor reads this string back with InputDataXmlSupporter.parseRect.
        output.text(InputDataXmlSupporter.rectToString(drawRect));
        output.endTag(null, "Rect");

        return output;
    }

    /**
     * ノートがx座標の範囲内か診断する
     *
     * @param x 始点x
     * @param width 幅
     * @return true=範囲内,false=範囲外
     */
    protected boolean isWithinXRange(int x, int width) {
        // The same rule applies as for highlights. A note that extends past both ends of the range
        // returns true.
        if (drawRect.left >= x && drawRect.left <= (x + width)) {
            return true;
        }
        if (drawRect.right >= x && drawRect.right <= (x + width)) {
            return true;
        }
        if (drawRect.left < x && drawRect.right > (x + width)) {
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
        return new InputDataNote(this);
    }

    /**
     * カラータイプを取得する
     *
     * @return カラータイプ
     */
    @Override
    public int getColorType() {
        return colorType;
    }

    /**
     * 日付を文字列に変換する
     *
     * @return 日付
     */
    public String getDateString() {
        // Formats with the fixed storage pattern, not the display format that getTitle uses. A
        // null date gives null, which then goes through MrswTextUtils.getBlankIfEmpty.
        String result = (date != null) ? dateFormat.format(date) : null;
        return MrswTextUtils.getBlankIfEmpty(result);
    }

    /**
     * 描画領域を取得する
     *
     * @return 描画領域
     */
    @Override
    public Rect getDrawRect() {
        // Returns the live rectangle, so changes made by the caller move or resize the note.
        return drawRect;
    }

    /**
     * モード種別を取得する
     *
     * @return モード種別
     */
    @Override
    public int getModeType() {
        return 2;
    }

    /**
     * ノート枠のイメージを取得する
     *
     * @param context コンテキスト
     * @param width 幅
     * @param height 高さ
     * @return ノート枠のイメージ
     */
    @Override
    public Bitmap getNoteFrameImage(Context context, int width, int height) {
        Bitmap result = null;

        // A zero or negative width or height returns null without creating a bitmap.
        if (width > 0 && height > 0) {
            Drawable base = ContextCompat.getDrawable(context, getNoteFrameResourceId());

            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The frame drawable is stretched to fill the whole bitmap.
            base.setBounds(0, 0, width, height);
            base.draw(canvas);
        }

        return result;
    }

    /**
     * ノート枠のリソースIDを取得する
     *
     * @return ノート枠のリソースID
     */
    @Override
    public int getNoteFrameResourceId() {
        int resourceId = 0;

        // Colour types 1 to 6 map to the yellow, pink, green, orange, aqua and purple frames. Any
        // other value leaves the id at 0.
        switch (colorType) {
            case 1:
                resourceId = R.drawable.mrsw_edit_frame_color_yellow;
                break;

            case 2:
                resourceId = R.drawable.mrsw_edit_frame_color_pink;
                break;

            case 3:
                resourceId = R.drawable.mrsw_edit_frame_color_green;
                break;

            case 4:
                resourceId = R.drawable.mrsw_edit_frame_color_orange;
                break;

            case 5:
                resourceId = R.drawable.mrsw_edit_frame_color_aqua;
                break;

            case 6:
                resourceId = R.drawable.mrsw_edit_frame_color_purple;
                break;
        }

        return resourceId;
    }

    /**
     * ノートの縮小画像のイメージを取得する
     *
     * @param context コンテキスト
     * @return ノートの縮小画像のイメージ
     */
    @Override
    public Bitmap getNoteMinimizedImage(Context context) {
        // Decodes the drawable chosen by getNoteMinimizedResourceId at its resource size, unlike
        // the frame image, which is drawn at a requested size.
        return BitmapFactory.decodeResource(context.getResources(), getNoteMinimizedResourceId());
    }

    /**
     * ノートの縮小画像のリソースIDを取得する
     *
     * @return ノートの縮小画像のリソースID
     */
    public int getNoteMinimizedResourceId() {
        int resourceId = 0;

        // Uses the same colour type order as getNoteFrameResourceId, so a note's minimized icon
        // and its frame share a colour.
        switch (colorType) {
            case 1:
                resourceId = R.drawable.mrsw_edit_note_minimize_yellow;
                break;

            case 2:
                resourceId = R.drawable.mrsw_edit_note_minimize_pink;
                break;

            case 3:
                resourceId = R.drawable.mrsw_edit_note_minimize_green;
                break;

            case 4:
                resourceId = R.drawable.mrsw_edit_note_minimize_orange;
                break;

            case 5:
                resourceId = R.drawable.mrsw_edit_note_minimize_aqua;
                break;

            case 6:
                resourceId = R.drawable.mrsw_edit_note_minimize_purple;
                break;
        }

        return resourceId;
    }

    /**
     * ページIDを取得する
     *
     * @return ページID
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * シートIDを取得する
     *
     * @return シートID
     */
    public String getSheetId() {
        return sheetId;
    }

    /**
     * タップされた場所の種類を取得する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return 場所の種類
     */
    public int getTappedComponent(int x, int y, float scale) {
        // -1 means the tap missed every part.
        int result = -1;

        // ノート縮小画像
        if (hitTestMinimized(x, y, scale)) {
            // A minimized note can only report 10. The tests for an expanded note below run only
            // when the note is not minimized.
            result = 10;
        }
        else if (!MrswEditorSupporter.getSharedInstance().isMinimizedNote(getInputId())) {
            // 右上隅
            if (hitTestTopRightCorner(x, y, scale)) {
                // The top-right test runs before the header test because its zone lies inside the
                // header strip. For rect (100,100,400,300) at scale 1, a tap at (350,120) gives 5,
                // while a tap at (150,120) falls through to the header and gives 1.
                result = 5;
            }
            // ヘッダー
            else if (hitTestHeader(x, y, scale)) {
                result = 1;
            }
            // 右下隅
            else if (hitTestBottomRightCorner(x, y, scale)) {
                // The bottom-right corner is tested before the body, which contains it. A tap at
                // (380,290) gives 3 and a tap at (200,200) gives 2.
                result = 3;
            }
            // ヘッダーと右下隅以外
            else if (hitTestBody(x, y, scale)) {
                result = 2;
            }
        }

        return result;
    }

    /**
     * テキストを取得する
     *
     * @return テキスト
     */
    @Override
    public String getText() {
        // Null text is returned through MrswTextUtils.getBlankIfEmpty, and writeXml writes this
        // same value into the Text element.
        return MrswTextUtils.getBlankIfEmpty(text);
    }

    /**
     * タイトルを取得する
     *
     * @return タイトル
     */
    @Override
    public String getTitle(Context context) {
        String result = null;

        if (date != null) {
            // Uses the device's medium date and time formats for display, unlike the fixed pattern
            // used for storage. Without a date the title stays null before getBlankIfEmpty.
            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

            result = String.format("%s %s", dateFormat.format(date), timeFormat.format(date));
        }

        return MrswTextUtils.getBlankIfEmpty(result);
    }

    /**
     * カラータイプを設定する
     *
     * @param colorType カラータイプ
     */
    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    /**
     * 日付を設定する
     *
     * @param date 日付
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * 座標を設定する
     *
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     */
    public void setDrawRect(int left, int top, int right, int bottom) {
        drawRect.set(left, top, right, bottom);
    }

    /**
     * ページIDを設定する
     *
     * @param pageId ページID
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * シートIDを設定する
     *
     * @param sheetId シートID
     */
    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    /**
     * テキストを設定する
     *
     * @param text テキスト
     */
    public void setText(String text) {
        this.text = text;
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
        result.append("inputId=" + getInputId() + ", ");
        result.append("title=" + getDateString() + ", ");
        result.append("colorType=" + colorType + ", ");
        result.append("text=" + getText() + ", ");
        result.append("drawRect=" + drawRect + " }");
        return result.toString();
    }
}
