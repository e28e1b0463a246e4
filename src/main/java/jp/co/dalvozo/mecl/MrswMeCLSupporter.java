/*
 * Wraps a single native MeCL composer behind a lazily created singleton that loads an article,
 * lays it out in sheets, searches and selects text, and renders sheets to bitmaps. initializeMeCL
 * must run first: it builds the MeCL, loads the Bookform and records base and article parameters.
 * Until then, and after finalizeMeCL or a failed init, most queries return fallback values such as
 * 0, -1, null or "". Calls into meCL are serialized on this object's monitor. Switching articles
 * goes through refreshLayout, which merges style tables and user composition preferences in
 * applySettings, pushes the Bookform and area size, and then reselects the data source.
 */
package jp.co.dalvozo.mecl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.MrswPreferences;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class MrswMeCLSupporter {
    private static final String TAG = MrswMeCLSupporter.class.getSimpleName();

    // Null means not ready; initializeMeCL sets it, and a failed init or finalizeMeCL clears it.
    private MeCL meCL;
    // Live layout form that applySettings edits and that is pushed to meCL with updateBookform.
    private Bookform bookform;
    // Base values read from the book at init, used to restore leading, tracking and color when
    // user composition settings are off.
    private MrswMeCLParams params;
    private MeCLTables tables;
    // Direction and ruby currently applied to the article; getArticleDirection reports its
    // direction.
    private MeCLParams articleParams;
    // Key of the article now selected; starts as "" so the first non-empty key always counts as
    // new.
    private String articleKey;

    // One instance reused by every getSheetBitmap call and reset before each draw.
    private final SheetDrawUtils.SheetDrawParams sheetDrawParams = new SheetDrawUtils.SheetDrawParams();
    // Supplies embedded bytes for drawing: gaiji and image data come straight from the info
    // objects and scaleType is ignored, while alternate images and video posters produce nothing.
    private final SheetDrawUtils.SheetDrawCallback sheetDrawCallback = new SheetDrawUtils.SheetDrawCallback() {
        @Override
        public void drawAlternateImage(Canvas canvas, Rect budge, SheetDrawUtils.SheetDrawParams params) {
            // 未実装機能
        }

        @Override
        public byte[] getGaijiByteArray(SheetGaijiInfo gaiji) {
            return gaiji.getGaijiImgFile();
        }

        @Override
        public byte[] getImageByteArray(SheetImgInfo image, int scaleType) {
            return image.getImgFile();
        }

        @Override
        public byte[] getVideoPosterByteArray(SheetVideoInfo video) {
            // 未実装機能
            return null;
        }
    };

    // Plain begin/end pair, reachable through both the public fields and the getters.
    public static class SearchResultPositions {
        public int begin;
        public int end;

        public SearchResultPositions(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }

        public int getBegin() {
            return begin;
        }

        public int getEnd() {
            return end;
        }
    }

    // The JVM initializes this holder class once, on first access from getInstance, which creates
    // the singleton lazily without explicit locking.
    private static class InstanceHolder {
        static final MrswMeCLSupporter instance = new MrswMeCLSupporter();
    }

    // Tables and both parameter objects are created here so that applySettings always has non-null
    // fallbacks.
    private MrswMeCLSupporter() {
        meCL = null;
        bookform = null;
        tables = new MeCLTables();
        params = new MrswMeCLParams();
        articleParams = new MeCLParams();
        articleKey = "";
    }

    private boolean isMeCLReady() {
        return meCL != null;
    }

    // A FileNotFoundException from the native side is swallowed and reported as false.
    private boolean setDataSource(String articleKey) {
        boolean success = false;

        if (isMeCLReady()) {
            try {
                synchronized (this) {
                    meCL.setDataSourceMag(articleKey);
                    success = true;
                }
            } catch (FileNotFoundException e) {

            }
        }

        return success;
    }

    // 書式設定に変更がない場合は true を返す
    private boolean applySettings(MeCLTables tables) {
        // Fills each of the six style table strings from the argument when non-empty and otherwise
        // from the tables stored at init; for example, an empty font keeps the stored font. tables
        // must not be null, and the merged tables are used only for the override lookup and are
        // not stored.
        boolean unchanged = true;

        MeCLTables tableInfos = new MeCLTables();
        if (!TextUtils.isEmpty(tables.getViewerSetting()))
            tableInfos.setViewerSetting(tables.getViewerSetting());
        else
            tableInfos.setViewerSetting(this.tables.getViewerSetting());

        if (!TextUtils.isEmpty(tables.getFormSetting()))
            tableInfos.setFormSetting(tables.getFormSetting());
        else
            tableInfos.setFormSetting(this.tables.getFormSetting());

        if (!TextUtils.isEmpty(tables.getCompSetting()))
            tableInfos.setCompSetting(tables.getCompSetting());
        else
            tableInfos.setCompSetting(this.tables.getCompSetting());

        if (!TextUtils.isEmpty(tables.getParagStyle()))
            tableInfos.setParagStyle(tables.getParagStyle());
        else
            tableInfos.setParagStyle(this.tables.getParagStyle());

        if (!TextUtils.isEmpty(tables.getCharStyle()))
            tableInfos.setCharStyle(tables.getCharStyle());
        else
            tableInfos.setCharStyle(this.tables.getCharStyle());

        if (!TextUtils.isEmpty(tables.getFont()))
            tableInfos.setFont(tables.getFont());
        else
            tableInfos.setFont(this.tables.getFont());

        synchronized (this) {
            // Requires meCL to be non-null; refreshLayout checks this before calling.
            int[] value = meCL.getViewerOverrideValue(tableInfos.getViewerSetting(), tableInfos.getFormSetting());

            // value[0] is compared with the article direction and value[1] with ruby. For value
            // {1, 0} with a current direction of 0, the Bookform direction becomes 1 and the
            // result is changed. A null or shorter array skips both.
            if (value != null && value.length >= 2) {
                if (articleParams.getDirection() != value[0]) {
                    bookform.setTextDir(value[0]);
                    // Read back from the Bookform so articleParams records what the form actually
                    // stores.
                    articleParams.setDirection(bookform.getTextDir());
                    unchanged = false;
                }

                if (articleParams.getRuby() != value[1]) {
                    bookform.setbRuby(value[1]);
                    articleParams.setRuby(bookform.getbRuby());
                    unchanged = false;
                }
            }

            MrswPreferences preferences = MrswLibraryManager.getInstance().getPreferences();
            MCFileIssueData.MrswComposition composition = MrswLibraryManager.getInstance().getIssueXmlLoader().getComposition();
            // User preferences apply only when both the app-wide switch and the issue's
            // composition flag are on.
            if (preferences.enabledCompositionSettings() && composition.isEnabled()) {
                // Direction follows the preference only when the user chose a non-default value
                // and the issue allows it to be changed.
                if (!preferences.isDefaultCompositionDirection() && composition.isChangeableDirection()) {
                    int direction = preferences.getCompositionDirectionValue();
                    bookform.setTextDir(direction);
                    articleParams.setDirection(direction);
                }

                if (preferences.isVisibleCompositionRuby() && composition.isChangeableRubyVisibility()) {
                    int ruby = preferences.getCompositionRuby();
                    bookform.setbRuby(ruby);
                    articleParams.setRuby(ruby);
                }

                // In this branch leading and tracking always come from preferences.
                bookform.setGyoOkuri(preferences.getCompositionLeading());
                bookform.setJiOkuri(preferences.getCompositionTracking());

                // A custom color also tells meCL to inherit that color and not modify it;
                // otherwise the base color from params is restored and both flags are cleared.
                if (preferences.isCustomizeCompositionColor()) {
                    bookform.setCharColor(preferences.getCompositionCharColor());
                    meCL.setDisableModifyCharColor(true);
                    meCL.setInheritCharColor(true);
                } else {
                    bookform.setCharColor(params.getTextColor());
                    meCL.setDisableModifyCharColor(false);
                    meCL.setInheritCharColor(false);
                }

                // This branch always reports a change, so refreshLayout resends the Bookform on
                // every call while it is active.
                unchanged = false;
            } else if (params.isReComposition(bookform)) {
                bookform.setGyoOkuri(params.getLineFeed());
                bookform.setJiOkuri(params.getCharactorFeed());
                bookform.setCharColor(params.getTextColor());
                meCL.setDisableModifyCharColor(false);
                meCL.setInheritCharColor(false);
                unchanged = false;
            }
        }

        return unchanged;
    }

    // Returns false when not ready; otherwise the result is whether selecting the current
    // article's data source succeeded.
    private boolean refreshLayout(MeCLTables tables, int width, int height) {
        boolean result = false;

        if (isMeCLReady()) {
            synchronized(this) {
                // The Bookform is resent only when applySettings reports a change, but the area
                // size is updated every time.
                if (!applySettings(tables)) {
                    meCL.updateBookform(bookform);
                }

                meCL.updateAreaSize(width, height);
            }

            result = setDataSource(articleKey);
        }

        return result;
    }

    // The static helpers below pass straight through to MeCL class methods and do not need
    // initializeMeCL.
    public static int decodeMcryptStreamToStream(InputStream is, OutputStream os) {
        return MeCL.decodeMcryptStreamToStream(is, os);
    }

    public static int decodeStreamToFile(InputStream is, String dstImgPath, int size) {
        return MeCL.decodeStreamToFile(is, dstImgPath, size);
    }

    public static String decodeTimedProductKey(String productKey) {
        return MeCL.decodeTimedProductKey(productKey);
    }

    public static String encodeUID(String encodeKey) {
        return MeCL.encodeUID(encodeKey);
    }

    public static MrswMeCLSupporter getInstance() {
        return MrswMeCLSupporter.InstanceHolder.instance;
    }

    public static byte[] unicodeToEUCJP(String unicodeText) {
        return MeCL.unicodeToEUCJP(unicodeText);
    }

    public static int writeEncryptFile(String srcPathName, String dstPathName, int size) {
        return MeCL.WriteEncryptFile(srcPathName, dstPathName, size);
    }

    // Shrinks the composition area to 100 by 100 but keeps the native instance, unlike
    // finalizeMeCL.
    public void clearMeCL() {
        if (isMeCLReady()) {
            synchronized (this) {
                meCL.updateAreaSize(100, 100);
            }
        }
    }

    // Releases both the instance and class-level state; afterwards isMeCLReady is false until
    // initializeMeCL runs again.
    public void finalizeMeCL() {
        if (isMeCLReady()) {
            synchronized (this) {
                meCL.release();
                MeCL.finalizeClass();
                meCL = null;
            }
        }
    }

    // Defaults: ignore width differences in roman text and kana differences, but not the third
    // option.
    public int findText(String searchWord, int startNo, int[] result) {
        return findText(searchWord, startNo, result, true, true, false);
    }

    // Returns 0 when not ready, -1 when the native call throws anything, and otherwise the value
    // meCL returns.
    public int findText(String searchWord, int startNo, int[] result, boolean bIgnoreWidthRoman, boolean bIgnoreKana, boolean bIgnoreJisHan) {
        int findNo = 0;
        try {
            if (isMeCLReady()) {
                synchronized (this) {
                    findNo = meCL.findText(searchWord, startNo, result, bIgnoreWidthRoman, bIgnoreKana, bIgnoreJisHan);
                }
            }
        } catch (Exception e) {
            findNo = -1;
        }

        return findNo;
    }

    public AnchorInfo getAnchorInfo(int x, int y) {
        AnchorInfo anchorInfo = null;

        if (isMeCLReady()) {
            synchronized (this) {
                anchorInfo = meCL.getAnchorInfo(x, y);
            }
        }

        return anchorInfo;
    }

    public int getArticleDirection() {
        return articleParams.getDirection();
    }

    // Refreshes the layout only for a non-empty key that differs from the current one, so with the
    // same key new tables or sizes are not applied here. The refresh result is not checked; -1 is
    // returned when not ready.
    public int getArticleFitSize(String articleKey, MeCLTables tables, int width, int height, int maxWidth, int marginLeft, int marginTop, int[] result) {
        int maxPos = -1;

        if (!TextUtils.isEmpty(articleKey) && !TextUtils.equals(articleKey, this.articleKey)) {
            this.articleKey = articleKey;
            refreshLayout(tables, width, height);
        }

        if (isMeCLReady()) {
            synchronized (this) {
                maxPos = meCL.SizeThatFits(width, height, maxWidth, marginLeft, marginTop, result);
            }
        }

        return maxPos;
    }

    // Returns 0 when not ready.
    public int getArticleSheetCount() {
        int sheetCount = 0;

        if (isMeCLReady()) {
            synchronized (this) {
                sheetCount = meCL.getSheetCount();
            }
        }

        return sheetCount;
    }

    public int getArticleSheetNo() {
        int currentSheetNo = 0;

        if (isMeCLReady()) {
            synchronized (this) {
                currentSheetNo = meCL.getSheetNo();
            }
        }

        return currentSheetNo;
    }

    // Calls a MeCL class method, so it works before initialization, yet it still takes the lock.
    public byte[] getDecryptFileBytes(String filename, int size) {
        synchronized (this) {
            return MeCL.GetEncryptFileBytes(filename, size);
        }
    }

    public int getCharPos(int posX, int posY) {
        int pos = 0;

        if (isMeCLReady()) {
            synchronized (this) {
                pos = meCL.getCharPos(posX, posY);
            }
        }

        return pos;
    }

    // -1 when not ready.
    public int getLastTextPositionByPageIndex(int pageIndex) {
        int textNo = -1;

        if (isMeCLReady()) {
            synchronized (this) {
                textNo = meCL.getLastTextNoFromSheetNo(pageIndex);
            }
        }

        return textNo;
    }

    public String getReadableText(int start, int end, boolean bExcludeString, int[] result) {
        String text = null;

        if (isMeCLReady()) {
            synchronized (this) {
                text = meCL.getReadableText(start, end, bExcludeString, result);
            }
        }

        return text;
    }

    // Both points are turned into text numbers and the area is queried inside one lock, so all
    // three calls see the same layout.
    public Rect[] getSelectedArea(int x, int y, int x1, int y1, String[] text, int[] offset) {
        Rect[] query = null;

        if (isMeCLReady()) {
            synchronized (this) {
                int startNo = meCL.getTextNoFromPos(x, y);
                int endNo = meCL.getTextNoFromPos(x1, y1);

                query = meCL.getTextRangeArea(startNo, endNo, offset, text);
            }
        }

        return query;
    }

    // Needs no MeCL instance: it draws a given SheetInfo into a new ARGB_8888 bitmap each call.
    // The negative color mode is used only when composition settings are enabled.
    public Bitmap getSheetBitmap(SheetInfo sheet, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);

        boolean nega = false;
        MrswPreferences pref = MrswLibraryManager.getInstance().getPreferences();
        if (pref.enabledCompositionSettings()) {
            nega = pref.isNegaCompositionColor();
        }

        // 背景要素の描画
        sheetDrawParams.set(width, height, 0, 0, 1f);
        // Background first, so the foreground elements drawn next appear on top.
        SheetDrawUtils.drawSheetBackgroundElements(canvas, sheet, width, height, nega, sheetDrawParams, sheetDrawCallback);
        // 前景要素の描画
        SheetDrawUtils.drawSheetForegroundElements(canvas, sheet, width, height, null, nega, sheetDrawParams, sheetDrawCallback);

        return bitmap;
    }

    // Null when not ready or when compositing throws IllegalStateException.
    public SheetInfo getSheetInfoByIndex(int sheetNo) {
        SheetInfo sheetInfo = null;

        if (isMeCLReady()) {
            try {
                synchronized (this) {
                    sheetInfo = meCL.compositeBySheetNo(sheetNo);
                }
            } catch (IllegalStateException e) {

            }
        }

        return sheetInfo;
    }

    // Unlike getArticleFitSize, this always runs refreshLayout, even for the current key, and
    // composites only if the data source could be selected; otherwise it returns null.
    public SheetInfo getSheetInfoByTextPosition(String articleKey, MeCLTables tables, int width, int height, int textNo) {
        if (isMeCLReady()) {
            try {
                if (!TextUtils.isEmpty(articleKey) && !TextUtils.equals(articleKey, this.articleKey)) {
                    this.articleKey = articleKey;
                }
                if (refreshLayout(tables, width, height)) {
                    synchronized (this) {
                        return meCL.compositeByTextNo(textNo);
                    }
                }
            } catch (IllegalStateException e) {

            }
        }

        return null;
    }

    // -1 when not ready.
    public int getSheetNoFromTextPosition(int textNo) {
        int sheetNo = -1;

        if (isMeCLReady()) {
            synchronized (this) {
                sheetNo = meCL.getSheetNoFromTextNo(textNo);
            }
        }

        return sheetNo;
    }

    // The readiness check sits inside the lock here, so it cannot change between the check and the
    // query.
    public Rect[] getTextRangeArea(int startNo, int endNo, String[] text, int[] offset) {
        synchronized (this) {
            Rect[] query = null;

            if (isMeCLReady()) {
                query = meCL.getTextRangeArea(startNo, endNo, offset, text);
            }

            return query;
        }
    }

    // "" when not ready.
    public String getTextRangeStr(int startNo, int endNo) {
        String text = "";

        if (isMeCLReady()) {
            synchronized (this) {
                text = meCL.getTextRangeStr(startNo, endNo, false);
            }
        }

        return text;
    }

    // -1 when not ready.
    public int getTopTextPositionByPageIndex(int pageIndex) {
        int textNo = -1;

        if (isMeCLReady()) {
            synchronized (this) {
                textNo = meCL.getTopTextNoFromSheetNo(pageIndex);
            }
        }

        return textNo;
    }

    // Order matters: construct, update font info, initialize the document, then load the book's
    // Bookform and push it back before recording tables, base params and article direction and
    // ruby.
    public void initializeMeCL(String articleKey, int maxWidth, int maxHeight, int margin, MeCLTables tables) {
        synchronized (this) {
            synchronized (this) {
                try {
                    meCL = new MeCL(articleKey, maxWidth, maxHeight, margin, tables);

                    new ViewerInfo(meCL).updateFontInfo();

                    meCL.initializeDoc();

                    bookform = new Bookform(meCL.loadMccBookform());
                    meCL.updateBookform(bookform);

                    this.tables = tables;
                    this.params.set(bookform);

                    this.articleParams.setDirection(bookform.getTextDir());
                    this.articleParams.setRuby(bookform.getbRuby());
                } catch (Exception e) {
                    // Any failure leaves the supporter not ready; fields assigned before the
                    // exception keep their new values.
                    meCL = null;
                }
            }
        }
    }

    // Stored times ten for both height and width, so size 12 becomes 120, and pushed at once
    // without reselecting the data source.
    public void setCharSize(int size) {
        if (isMeCLReady()) {
            synchronized (this) {
                bookform.setCharSizeH(size * 10);
                bookform.setCharSizeW(size * 10);

                meCL.updateBookform(bookform);
            }
        }
    }
}
