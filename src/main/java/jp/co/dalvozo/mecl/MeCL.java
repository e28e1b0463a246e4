/*
 * Wraps a native engine that lays content out into sheets, rasterizes characters and reads fonts,
 * images and text from the loaded content. Each instance owns a native handle and walks a fixed
 * lifecycle: a constructor creates the handle, initializeDoc moves state from 0 to 1, a
 * setDataSource method moves it to 2, and compositeBySheetNo or compositeByTextNo moves it to 3,
 * while release returns it to 0. Many methods throw IllegalStateException when state is below what
 * they need. One static lock is shared by every instance and by some static helpers, so the
 * synchronized native calls of all instances run one at a time; many thin getters call native code
 * without it. Outputs of unknown size are fetched in two passes: a native call with a null array
 * reports the size, and a second call fills an array of that size.
 */
package jp.co.dalvozo.mecl;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.util.Locale;

public class MeCL {
    /**
     * The thresholds are whole inches and match the literals 5 and 7 compared in the AssetManager
     * constructor. The TYPE values 0, 1 and 2 are the values that constructor assigns to
     * displaySizeType.
     */
    public static final int DISPLAY_SIZE_THRESHOLD_MIDIUM = 7;
    public static final int DISPLAY_SIZE_THRESHOLD_SMALL = 5;
    public static final int DISPLAY_SIZE_TYPE_LARGE = 2;
    public static final int DISPLAY_SIZE_TYPE_MIDIUM = 1;
    public static final int DISPLAY_SIZE_TYPE_SMALL = 0;
    /**
     * The STATE values match the integer literals that methods compare this.state against. State
     * goes 0 to 1 in initializeDoc, to 2 in a setDataSource method (also down from 3), to 3 in a
     * composite method, and back to 0 in release.
     */
    public static final int STATE_COMPOSITED = 3;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_SET_DATA = 2;
    /**
     * Static, so one monitor serializes the synchronized native calls of every MeCL instance,
     * together with decodeTimedProductKey, encodeUID and finalizeClass. Java monitors are
     * reentrant, which lets compositeByTextNo call compositeBySheetNo while already holding it.
     */
    private static Object lock = new Object();
    /**
     * Area size starts equal to the display size and can be changed on its own with
     * updateAreaSize. updateDisplaySize and initializeDoc(width, height, dpi) reset both sizes.
     */
    private int areaHeight;
    private int areaWidth;
    /**
     * Optional. When it is null, existsContentFile answers false and prepareContentFile answers
     * -1.
     */
    private IContentFileManager contentFileManager;
    /**
     * Fifteen ints, passed to every nativeCompositionBySheetNo call and then to the SheetInfo
     * constructor, so one instance reuses the same array across all its compositions.
     */
    private int[] compositionBuffer;
    /**
     * The setDataSource methods record this before their native call, so it holds the last
     * requested path even when that call failed.
     */
    private String dataSourcePath;
    private int displayHeight;
    /**
     * Holds 0, 1 or 2, as in the DISPLAY_SIZE_TYPE constants. The AssetManager constructor derives
     * it from the screen diagonal and the other constructor fixes it at 0; either way it is passed
     * to nativeInitializeRootPath.
     */
    private int displaySizeType;
    private int displayWidth;
    private int dpi;
    /**
     * Zero makes getGaijiImage use nativeGetGaijiImage; any other value makes it use
     * nativeGetGaijiImageMag. Only the MeCLTables constructor sets it, from its mode argument.
     */
    private int magMode;
    /**
     * Opaque native pointer returned by nativeInitializeRootPath and passed as the first argument
     * of every instance native call. release sets it to 0.
     */
    private long nativeHandle;
    /**
     * Stays -1 until a composition. compositeBySheetNo stores the sheet number it actually asked
     * for, including when it substituted the last sheet.
     */
    private int sheetNo;
    private int state;

    /**
     * Lets the caller decide how content files are checked and prepared. MeCL only forwards the
     * path through its existsContentFile and prepareContentFile methods.
     */
    public interface IContentFileManager {
        boolean existsContentFile(String path);

        int prepareContentFile(String path);
    }

    /**
     * Holds one match from findAllAlttext as five ints, in the order they sit in the native array:
     * the alt text span, the target command type, and the target command span.
     */
    public static class FindAlttextResult {
        public static int MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_GAIJI;
        public static int MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_IMG;
        public static int MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_UNKNOWN = 0;
        public int alttextBeginTextNo;
        public int alttextEndTextNo;
        public int targetCommandBeginTextNo;
        public int targetCommandEndTextNo;
        public int targetCommandType;

        static {
            // Type codes are numbered in sequence from UNKNOWN = 0, giving IMG = 1 and GAIJI = 2.
            MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_IMG = MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_UNKNOWN + 1;
            MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_GAIJI = MeCLUTIL_FINDALTTEXT_TARGETCOMMAND_IMG + 1;
        }

        public FindAlttextResult(int alttextBeginTextNo, int alttextEndTextNo, int targetCommandType, int targetCommandBeginTextNo, int targetCommandEndTextNo) {
            this.alttextBeginTextNo = alttextBeginTextNo;
            this.alttextEndTextNo = alttextEndTextNo;
            this.targetCommandType = targetCommandType;
            this.targetCommandBeginTextNo = targetCommandBeginTextNo;
            this.targetCommandEndTextNo = targetCommandEndTextNo;
        }

        @Override
        public String toString() {
            return "[alttextBeginTextNo=" + this.alttextBeginTextNo + ", alttextEndTextNo=" + this.alttextEndTextNo + ", targetCommandType=" + this.targetCommandType + ", targetCommandBeginTextNo=" + this.targetCommandBeginTextNo + ", targetCommandEndTextNo=" + this.targetCommandEndTextNo + "]";
        }
    }

    /**
     * Instance natives take nativeHandle as their first argument; the static natives work without
     * a handle. Array arguments are outputs filled in place, and the wrappers pass null first to
     * nativeGetImage, nativeGetGroupImage and nativeGetTextRangeRect to learn the size.
     */
    private native int nativeAddRawFont(long nativeHandle, String fontname, int[] buf, int buflen, int fontno, int artid, int cid, int info1, int info2, int info3);

    private native int nativeAddStorageFont(long nativeHandle, String fontpath, String fontname, int fontno, int artid, int cid, int info1, int info2, int info3, int info4, int flag);

    private native void nativeAddStorageSplitFonts(long nativeHandle, String fontpath, String unusesource, int fontno, int artid, int cid, int info1, int info2, int info3, int info4);

    private native int nativeCheckShopId(long nativeHandle, String shopId);

    private static native int nativeCheckShopIdOnMemory(String shopId, byte[] buffer);

    private static native void nativeClassInit();

    /**
     * compositeBySheetNo hands the return value to SheetInfo as a count. A result of -2 makes it
     * retry once with the last sheet, and zero or less is treated as an error.
     */
    private native int nativeCompositionBySheetNo(long nativeHandle, int sheetno, int[] compositionBuffer);

    private static native int nativeDecodeFileToFile(String outfile, String encryptfile, int key);

    private static native int nativeDecodeMcryptStreamToStream(InputStream strin, OutputStream strout);

    private static native int nativeDecodeStreamToFile(InputStream strin, String storagepath, int key);

    private static native String nativeDecodeTimedProductKey(String productKey);

    private static native String nativeEncodeMCMagazineUID(String UID);

    private native int nativeExpandPaperSize(long nativeHandle);

    private static native void nativeFinalizeClass();

    private native int[] nativeFindAllAlttext(long nativeHandle, int optAlttextOrder);

    private native int nativeFindAlttext(long nativeHandle, int textNo, int optAlttext, int optAlttextOrder, int[] results);

    private native int nativeFindText(long nativeHandle, String findText, int startTextNo, int[] textPositions, int optBackward, int optCaseSensitive, int optSearchTag);

    private static native void nativeFreePointer(long pointer);

    private native String nativeGetAnchorInfo(long nativeHandle, int AnchorID, int charIndex, int[] articlePos);

    private native int nativeGetAudioInfo(long nativeHandle, int[] wtype, String[] header);

    private native String nativeGetBookInfo(long nativeHandle, int dataIndex);

    private native String nativeGetCapString(long nativeHandle, int no);

    private native int nativeGetCaptionHeight(long nativeHandle, int sheetNo);

    private native int nativeGetCharBgInfo(long nativeHandle, int i, int[] data);

    private native int nativeGetCharInfo(long nativeHandle, int i, int[] selectedcharinfo);

    private native int[] nativeGetCharInfoByTextNo(long nativeHandle, int textno);

    private native int nativeGetCharPos(long nativeHandle, int index, int pitch);

    private native int nativeGetColorByAnchorID(long nativeHandle, int AnchorID, int Flags);

    private native String nativeGetContentDir(long nativeHandle, int tag);

    private native String nativeGetContentName(long nativeHandle, int path);

    private native int nativeGetContentNum(long nativeHandle);

    private native String nativeGetContentOriginalText(long nativeHandle, String title);

    private native int nativeGetContentSize(long nativeHandle, int tag);

    private native String nativeGetContentSubstring(long nativeHandle, int id, int pos);

    /**
     * throwErrorStatus reads five elements from the returned array.
     */
    private native int[] nativeGetDetailErrStatus(long nativeHandle);

    private static native byte[] nativeGetEncryptFileBytes(String filepath, int key);

    private native int[] nativeGetFontInfo(long nativeHandle, int[] Fontind);

    private native String nativeGetFontLabel(long nativeHandle, int fieldno);

    private native int nativeGetFrameBgInfo(long nativeHandle, int[] data);

    private native int nativeGetFrameLineInfo(long nativeHandle, int[] data);

    private native int nativeGetGaijiImage(long nativeHandle, String filespath, String filename, byte[] pngdata);

    private native int nativeGetGaijiImageMag(long nativeHandle, String str, String filename, byte[] pngdata);

    private native int nativeGetGaijiInfo(long nativeHandle, int gaijiNo, int[] data, String[] str);

    private native int nativeGetGroupImage(long nativeHandle, String filestarget, String path, int width, byte[] imagebuffer, int height);

    private native int nativeGetGroupImageCount(long nativeHandle, String filestarget, String path);

    private native int nativeGetImage(long nativeHandle, String path, byte[] data);

    private native int nativeGetImgInfo(long nativeHandle, int[] data, String[] str);

    private native int nativeGetLastTextNoFromSheetNo(long nativeHandle, int targetsheet);

    private native int nativeGetLineInfo(long nativeHandle, int lineNo, int[] data);

    private native int[] nativeGetLinkPos(long nativeHandle, String labelname, int[] pos);

    private native int nativeGetLinkPosFromLabel(long nativeHandle, String label);

    private native String nativeGetLinkTitle(long nativeHandle, String labelname, int linkNo);

    private native String nativeGetMccVersion(long nativeHandle);

    private native int nativeGetMihiraki(long nativeHandle);

    private static native String nativeGetOrgFileName(String fontStorage, String prefix, String sp, String data);

    private native String nativeGetReadableText(long nativeHandle, int charIndex, int length, int optRuby, int[] pitches);

    private native int nativeGetRectInfo(long nativeHandle, int rectind, int[] data);

    private native int nativeGetRefImageInfo(long nativeHandle, String refimgrelpath, int refImgCommonCmd, String[] str);

    private native int nativeGetSheetCharCID(long nativeHandle, int index);

    private native int nativeGetSheetCount(long nativeHandle);

    private native int nativeGetSheetNoFromTextNo(long nativeHandle, int charIndex);

    private native int nativeGetSheetUsedFontNoList(long nativeHandle, int[] buffer);

    private native int nativeGetStripCommandLength(long nativeHandle, int dpi, int e);

    private native int[] nativeGetTableTextNoFromPos(long nativeHandle, int id, int x, int y, int[] pitchs);

    private native String nativeGetTextByTextPosition(long nativeHandle, int pos, int value, int size, int orientation);

    private native String nativeGetTextByTextPosition2(long nativeHandle, int dpi, int c, int w, int h, int textnum);

    /**
     * Called first with null rects to get the rectangle count, then with an array holding four
     * ints per rectangle.
     */
    private native int nativeGetTextRangeRect(long nativeHandle, int startTextNo, int textNo, int[] range, int[] nativerects);

    private native String nativeGetTextRangeStr(long nativeHandle, int startTextNo, int endTextNo, int rectrangeaddedzero);

    private native int nativeGetTopTextNoFromSheetNo(long nativeHandle, int targetsheet);

    private native int nativeGetUserId(long nativeHandle);

    private native String nativeGetUtf16Text(long nativeHandle, String dataSource);

    private native int[] nativeGetV2TextPositionArray(long nativeHandle, int[] defaultposition);

    private static native int nativeGetVersionCode();

    private native int nativeGetVideoInfo(long nativeHandle, int[] wtype, String[] header);

    private native int[] nativeGetViewerDefaultValue(long nativeHandle);

    private static native int[] nativeGetViewerDefaultValueOnMemory(byte[] data, byte[] flag);

    private native int[] nativeGetViewerOverrideValue(long nativeHandle, String target, String source);

    private native int[] nativeGetViewerValidity(long nativeHandle);

    private static native int[] nativeGetViewerValidityOnMemory(byte[] data);

    private native int nativeGetWPageInfo(long nativeHandle, int[] data, String[] header);

    private native int nativeInitializeDoc(long nativeHandle, int displayWidth, int displayHeight, int dpi);

    /**
     * Returns the handle stored in nativeHandle. The MeCLTables constructor passes null assets
     * plus the table strings; the AssetManager constructor passes assets, null strings and zero
     * for mode and system type.
     */
    private native long nativeInitializeRootPath(String rootPath, AssetManager assets, int displaySizeType, int magMode, int systemType, String viewerSetting, String formSetting, String compSetting, String paragStyle, String charStyle, String font);

    private native int[] nativeLoadBookform(long nativeHandle);

    private native int nativeRasterizeCaptionChar(long nativeHandle, int[] iChar, int maxsize);

    private native int nativeRasterizeChar(long nativeHandle, int[] iChar, int x, int y, int width, int height, float rotate, int[] rcolors, int optMojibut);

    private native int nativeRasterizeSingleChar(long nativeHandle, int[] iChar, int maxsize, int offsetX, int offsetY, int[] charinfo, int dei_charsize, int margin);

    private native int nativeRasterizeSingleChar2(long nativeHandle, int[] iChar, int img_width, int offsetX, int offsetY, int expand, float exoffsetX, int[] exCposRange, int innercharMaxcount);

    private static native byte[] nativeReadMcryptInputStream(InputStream strin, int decodebytesize);

    private native void nativeRelease(long nativeHandle);

    private native int nativeSearchFullText(long nativeHandle, String findText, int[] beginPos, int[] endPos, int caseSensitive);

    private native void nativeSetAvailableFontFlag(long nativeHandle, int avoidinfo);

    private native int nativeSetBookform(long nativeHandle, int[] bookform);

    private static native void nativeSetCallback(MeCL meCL);

    private native void nativeSetDisableLinkColor(long nativeHandle, int flag);

    private native void nativeSetDisableMihiraki(long nativeHandle, int setflag);

    private native void nativeSetDisableModifyCharColor(long nativeHandle, int disableModifyCharColor);

    private native void nativeSetInheritCharColor(long nativeHandle, int b);

    private native void nativeSetLinkColors(long nativeHandle, int mPushedColor, int mVisitedColor, int mNotVisitedColor);

    private native void nativeSetPlatformMedia(long nativeHandle, int mediaType);

    private static native void nativeSetResources(Resources res);

    private native int nativeSetTargetContent(long nativeHandle, String dataSourcePath, int issuedate, int versionnum);

    private native int nativeSetTargetContentMag(long nativeHandle, String dataSourcePath);

    private native int nativeSetTargetContentText(long nativeHandle, String vcontent);

    private native void nativeSetViewerType(long nativeHandle, int type);

    private native int nativeSizeThatFits(long nativeHandle, int width, int height, int dpi, int fontSize, int lineSpace, int[] result);

    private native int nativeTextNoFromPos(long nativeHandle, int x, int y);

    private static native byte[] nativeUnicodeToEUCJP(String unicodeString);

    private native void nativeUpdateAreaSize(long nativeHandle, int areaWidth, int areaHeight);

    private native void nativeUpdateDisplaySize(long nativeHandle, int displayWidth, int displayHeight);

    static {
        // Loading the library and native class setup run once, when the class is initialized. An
        // UnsatisfiedLinkError is caught so that class initialization still succeeds; if loading
        // failed, later native calls throw UnsatisfiedLinkError, which checkVersionCode catches as
        // an Error.
        try {
            System.loadLibrary("mecl");
            nativeClassInit();
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public static void setResources(Resources res) {
        nativeSetResources(res);
    }

    /**
     * Runs the native conversion under the shared lock, reusing the parameter to hold its result.
     */
    public static String decodeTimedProductKey(String productKey) {
        synchronized (lock) {
            productKey = nativeDecodeTimedProductKey(productKey);
        }
        return productKey;
    }

    public static String encodeUID(String UID) {
        synchronized (lock) {
            UID = nativeEncodeMCMagazineUID(UID);
        }
        return UID;
    }

    public static byte[] GetEncryptFileBytes(String filepath, int key) {
        return nativeGetEncryptFileBytes(filepath, key);
    }

    /**
     * Always throws. It reads the native detail status and writes the first three values in hex
     * and the last two in decimal, e.g. {16, 2, 0, 3, 4} gives "error status: 0x10,0x2,0x0,3,4".
     * It does not take the lock itself; its callers hold it.
     */
    private void throwErrorStatus() {
        int[] status = nativeGetDetailErrStatus(this.nativeHandle);
        throw new IllegalStateException(String.format("error status: 0x%X,0x%X,0x%X,%d,%d", status[0], status[1], status[2], status[3], status[4]));
    }

    public static byte[] unicodeToEUCJP(String unicodeString) {
        return nativeUnicodeToEUCJP(unicodeString);
    }

    public static int WriteEncryptFile(String outfile, String encryptfile, int key) {
        return nativeDecodeFileToFile(outfile, encryptfile, key);
    }

    /**
     * Runs nativeGetImage under the lock. When data is null, getImage uses the return value as the
     * byte size it needs.
     */
    private int loadImage(String path, byte[] data) {
        int nativeGetImage;
        synchronized (lock) {
            nativeGetImage = nativeGetImage(this.nativeHandle, path, data);
        }
        return nativeGetImage;
    }

    /**
     * Cuts the data name off at its last ".dat" before the native lookup. For example,
     * "font.dat.tmp" becomes "font.dat"; a name already ending in ".dat" is kept, and a name with
     * no ".dat" passes through unchanged.
     */
    public static String getOriginalName(String fontStorage, String prefix, String sp, String data) {
        if (!data.endsWith(".dat")) {
            int pos = data.lastIndexOf(".dat");
            if (pos >= 0) {
                data = data.substring(0, pos) + ".dat";
            }
        }
        return nativeGetOrgFileName(fontStorage, prefix, sp, data);
    }

    public static int decodeMcryptStreamToStream(InputStream strin, OutputStream strout) {
        return nativeDecodeMcryptStreamToStream(strin, strout);
    }

    public static int checkShopId(String shopId, byte[] buffer) {
        return nativeCheckShopIdOnMemory(shopId, buffer);
    }

    public static void freePointer(long pointer) {
        nativeFreePointer(pointer);
    }

    public static byte[] readMcryptInputStream(InputStream strin, int decodebytesize) {
        return nativeReadMcryptInputStream(strin, decodebytesize);
    }

    public static int[] getViewerDefaultValueOnMemory(byte[] data, byte[] flag) {
        return nativeGetViewerDefaultValueOnMemory(data, flag);
    }

    public static int[] getViewerValidityOnMemory(byte[] data) {
        return nativeGetViewerValidityOnMemory(data);
    }

    public static int decodeStreamToFile(InputStream strin, String storagepath, int key) {
        return nativeDecodeStreamToFile(strin, storagepath, key);
    }

    /**
     * Class-wide native teardown under the shared lock. It does not touch any instance's
     * nativeHandle or state.
     */
    public static void finalizeClass() {
        synchronized (lock) {
            nativeFinalizeClass();
        }
    }

    /**
     * Creates a handle from a root path and the six strings of MeCLTables, with no AssetManager
     * and displaySizeType 0. Display and area start at 10 by 10 pixels until initializeDoc(width,
     * height, dpi) replaces them, and magMode takes the mode argument. setDisableMihiraki(1) is
     * sent to the new handle at once; state stays 0, so initializeDoc comes next.
     */
    public MeCL(String rootPath, int dpi, int mode, int systemType, MeCLTables tables) {
        this.nativeHandle = 0;
        this.dataSourcePath = null;
        this.compositionBuffer = new int[15];
        this.magMode = 0;
        this.sheetNo = -1;
        this.displaySizeType = -1;
        this.state = 0;
        this.contentFileManager = null;
        this.dpi = dpi;
        this.magMode = mode;
        this.displayWidth = 10;
        this.areaWidth = this.displayWidth;
        this.displayHeight = 10;
        this.areaHeight = this.displayHeight;
        this.displaySizeType = 0;
        this.nativeHandle = nativeInitializeRootPath(rootPath, null, this.displaySizeType, this.magMode, systemType, tables.getViewerSetting(), tables.getFormSetting(), tables.getCompSetting(), tables.getParagStyle(), tables.getCharStyle(), tables.getFont());
        setDisableMihiraki(1);
    }

    /**
     * Creates a handle for a working directory and an AssetManager, deriving displaySizeType from
     * the physical screen size, then checks shopId against that handle. magMode stays 0 here, so
     * getGaijiImage uses the non-Mag native call.
     */
    public MeCL(String workdir, AssetManager assets, int areaWidth, int areaHeight, int dpi, String shopId) throws InvalidKeyException {
        this.nativeHandle = 0;
        this.dataSourcePath = null;
        this.compositionBuffer = new int[15];
        this.magMode = 0;
        this.sheetNo = -1;
        this.displaySizeType = -1;
        this.state = 0;
        this.contentFileManager = null;
        this.displayWidth = areaWidth;
        this.displayHeight = areaHeight;
        this.dpi = dpi;
        // Screen diagonal in inches, rounded half-up to one decimal place, then truncated to a whole number
        double diagonal = Math.sqrt(Math.pow(this.displayWidth, 2.0d) + Math.pow(this.displayHeight, 2.0d)) / this.dpi;
        // Example: 1080 x 1920 at 480 dpi gives sqrt(4852800) / 480 ≈ 4.59, rounded to 4.6 and
        // truncated to 4. Likewise 1600 x 2560 at 320 dpi gives ≈ 9.43, which becomes 9. Because
        // intValue truncates, 5.96 becomes 6.0 and then 6, while 5.94 becomes 5.9 and then 5. dpi
        // must be non-zero: otherwise the diagonal is infinite, or NaN for a 0 x 0 screen, and new
        // BigDecimal throws NumberFormatException.
        double inches = new BigDecimal(diagonal).setScale(1, BigDecimal.ROUND_HALF_UP).intValue();
        // Up to 5 inches is SMALL (0), above 5 up to 7 is MIDIUM (1), and anything larger is LARGE
        // (2). So the 4 above is SMALL and the 9 is LARGE.
        if (inches <= 5.0d) {
            this.displaySizeType = 0;
        } else if (inches <= 7.0d) {
            this.displaySizeType = 1;
        } else {
            this.displaySizeType = 2;
        }
        this.nativeHandle = nativeInitializeRootPath(workdir, assets, this.displaySizeType, 0, 0, null, null, null, null, null, null);
        // Any non-zero result rejects shopId. The constructor then ends with InvalidKeyException,
        // so the caller receives no instance.
        if (nativeCheckShopId(this.nativeHandle, shopId) != 0) {
            throw new InvalidKeyException();
        }
    }

    /**
     * Reports whether the native library answers version code 5, logging both numbers on a
     * mismatch. Catching Error also turns a library that never loaded into false instead of an
     * exception.
     */
    public static boolean checkVersionCode() {
        try {
            int version = nativeGetVersionCode();
            if (5 == version) {
                return true;
            }
            Log.e("MeCL", String.format(Locale.ENGLISH, "version code mismatch(%d, %d)", 5, version));
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills result through the native call under the lock. It works on the handle without checking
     * state.
     */
    public int SizeThatFits(int width, int height, int dpi, int fontSize, int lineSpace, int[] result) {
        int nativeSizeThatFits;
        synchronized (lock) {
            nativeSizeThatFits = nativeSizeThatFits(this.nativeHandle, width, height, dpi, fontSize, lineSpace, result);
        }
        return nativeSizeThatFits;
    }

    /**
     * Frees the native handle and returns to state 0 under the lock. Afterwards, methods that
     * check state throw, while methods that do not check pass a handle of 0 to native code.
     */
    public void release() {
        synchronized (lock) {
            nativeRelease(this.nativeHandle);
            this.nativeHandle = 0;
            this.state = 0;
        }
    }

    final int getDisplaySizeType() {
        return this.displaySizeType;
    }

    final int getLineInfo(int lineNo, int[] data) {
        return nativeGetLineInfo(this.nativeHandle, lineNo, data);
    }

    final int getGaijiInfo(int gaijiNo, int[] data, String[] str) {
        return nativeGetGaijiInfo(this.nativeHandle, gaijiNo, data, str);
    }

    final int getRefImageInfo(String refimgrelpath, int refImgCommonCmd, String[] str) {
        return nativeGetRefImageInfo(this.nativeHandle, refimgrelpath, refImgCommonCmd, str);
    }

    final int getGroupImageCount(String filestarget, String path) {
        return nativeGetGroupImageCount(this.nativeHandle, filestarget, path);
    }

    /**
     * With magMode 0 the path goes to nativeGetGaijiImage unchanged. Otherwise only the part
     * before its last '/' is passed, e.g. "a/b/c.png" becomes "a/b". In that case filespath must
     * contain '/': lastIndexOf returns -1 and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    final int getGaijiImage(String filespath, String filename, byte[] pngdata) {
        if (this.magMode == 0) {
            return nativeGetGaijiImage(this.nativeHandle, filespath, filename, pngdata);
        }
        return nativeGetGaijiImageMag(this.nativeHandle, filespath.substring(0, filespath.lastIndexOf("/")), filename, pngdata);
    }

    final int rasterizeCaptionChar(int[] iChar, int maxsize) {
        int nativeRasterizeCaptionChar;
        synchronized (lock) {
            nativeRasterizeCaptionChar = nativeRasterizeCaptionChar(this.nativeHandle, iChar, maxsize);
        }
        return nativeRasterizeCaptionChar;
    }

    /**
     * Converts the Java-side colour ranges and flag into plain ints before the native call, all
     * under the lock. A null rangeColors array passes null, and optMojibut becomes 1 or 0.
     */
    final int rasterizeChar(int[] iChar, int x, int y, int width, int height, float rotate, RangeColor[] rangeColors, boolean optMojibut) {
        int nativeRasterizeChar;
        synchronized (lock) {
            int[] rcolors = null;
            if (rangeColors != null) {
                // Three ints per range, in the order start, end, colour: ranges {1, 4, red} and
                // {7, 9, blue} become [1, 4, red, 7, 9, blue].
                rcolors = new int[rangeColors.length * 3];
                for (int i = 0; i < rangeColors.length; i++) {
                    rcolors[i * 3] = rangeColors[i].mStart;
                    rcolors[(i * 3) + 1] = rangeColors[i].mEnd;
                    rcolors[(i * 3) + 2] = rangeColors[i].mColor;
                }
            }
            nativeRasterizeChar = nativeRasterizeChar(this.nativeHandle, iChar, x, y, width, height, rotate, rcolors, optMojibut ? 1 : 0);
        }
        return nativeRasterizeChar;
    }

    final int getImgInfo(int[] data, String[] str) {
        return nativeGetImgInfo(this.nativeHandle, data, str);
    }

    final String getBookInfo(int dataIndex) {
        return nativeGetBookInfo(this.nativeHandle, dataIndex);
    }

    final String getUtf16Text(String dataSource) {
        return nativeGetUtf16Text(this.nativeHandle, dataSource);
    }

    final String getLinkTitle(String labelname, int linkNo) {
        return nativeGetLinkTitle(this.nativeHandle, labelname, linkNo);
    }

    /**
     * Works in two passes: the first call with a null buffer returns the byte size, and the second
     * fills an array of exactly that size. A result of zero or less from either call yields null.
     */
    final byte[] getGroupImage(String filestarget, String path, int width, int height) {
        int size = nativeGetGroupImage(this.nativeHandle, filestarget, path, width, null, height);
        if (size <= 0) {
            return null;
        }
        byte[] imagebuffer = new byte[size];
        if (nativeGetGroupImage(this.nativeHandle, filestarget, path, width, imagebuffer, height) <= 0) {
            return null;
        }
        return imagebuffer;
    }

    final int[] getLinkPos(String labelname, int[] pos) {
        return nativeGetLinkPos(this.nativeHandle, labelname, pos);
    }

    final int[] getFontInfo(int[] Fontind) {
        return nativeGetFontInfo(this.nativeHandle, Fontind);
    }

    public int addRawFont(String fontname, int[] buf, int buflen, int fontno, int artid, int cid, int info1, int info2, int info3) {
        int nativeAddRawFont;
        synchronized (lock) {
            nativeAddRawFont = nativeAddRawFont(this.nativeHandle, fontname, buf, buflen, fontno, artid, cid, info1, info2, info3);
        }
        return nativeAddRawFont;
    }

    public int addStorageFont(String fontpath, String fontname, int fontno, int artid, int cid, int info1, int info2, int info3, int info4, boolean flag) {
        int nativeAddStorageFont;
        synchronized (lock) {
            nativeAddStorageFont = nativeAddStorageFont(this.nativeHandle, fontpath, fontname, fontno, artid, cid, info1, info2, info3, info4, flag ? 1 : 0);
        }
        return nativeAddStorageFont;
    }

    public void addStorageSplitFonts(String fontpath, String unusesource, int fontno, int artid, int cid, int info1, int info2, int info3, int info4) {
        synchronized (lock) {
            nativeAddStorageSplitFonts(this.nativeHandle, fontpath, unusesource, fontno, artid, cid, info1, info2, info3, info4);
        }
    }

    final int getRectInfo(int rectind, int[] data) {
        return nativeGetRectInfo(this.nativeHandle, rectind, data);
    }

    final int getSheetUsedFontNoList(int[] buffer) {
        int nativeGetSheetUsedFontNoList;
        synchronized (lock) {
            nativeGetSheetUsedFontNoList = nativeGetSheetUsedFontNoList(this.nativeHandle, buffer);
        }
        return nativeGetSheetUsedFontNoList;
    }

    final int getWPageInfo(int[] data, String[] header) {
        return nativeGetWPageInfo(this.nativeHandle, data, header);
    }

    final String getContentName(int path) {
        return nativeGetContentName(this.nativeHandle, path);
    }

    final int[] getViewerValidity() {
        return nativeGetViewerValidity(this.nativeHandle);
    }

    final int getCharBgInfo(int i, int[] data) {
        return nativeGetCharBgInfo(this.nativeHandle, i, data);
    }

    /**
     * Always passes index -1 to the native call; the caller supplies only the output array.
     */
    final int getCharInfo(int[] selectedcharinfo) {
        return nativeGetCharInfo(this.nativeHandle, -1, selectedcharinfo);
    }

    final int getAudioInfo(int[] wtype, String[] header) {
        return nativeGetAudioInfo(this.nativeHandle, wtype, header);
    }

    final String getContentDir(int tag) {
        return nativeGetContentDir(this.nativeHandle, tag);
    }

    final int[] getViewerDefaultValue() {
        return nativeGetViewerDefaultValue(this.nativeHandle);
    }

    /**
     * Requires state 2 or 3. A sheetno of 0 or less means the last sheet, so 0 with 12 sheets
     * composes sheet 12; if the sheet count is itself 0 or less, the method returns null and state
     * is unchanged. On success the shared buffer and the positive result go into a new SheetInfo
     * and state becomes 3.
     */
    public SheetInfo compositeBySheetNo(int sheetno) {
        synchronized (lock) {
            if (this.state < 2) {
                throw new IllegalStateException("state = " + this.state);
            }
            if (sheetno <= 0) {
                sheetno = nativeGetSheetCount(this.nativeHandle);
                if (sheetno <= 0) {
                    return null;
                }
            }
            int result = nativeCompositionBySheetNo(this.nativeHandle, sheetno, this.compositionBuffer);
            // A result of -2 causes exactly one retry, using the last sheet number from
            // nativeGetSheetCount. Whatever the retry returns is then checked like a first result.
            if (result == -2) {
                sheetno = nativeGetSheetCount(this.nativeHandle);
                if (sheetno <= 0) {
                    return null;
                }
                result = nativeCompositionBySheetNo(this.nativeHandle, sheetno, this.compositionBuffer);
            }
            // Stored before the result check, so sheetNo names the requested sheet even when
            // throwErrorStatus then throws.
            this.sheetNo = sheetno;
            // A result of zero or less, including a second -2, throws IllegalStateException
            // carrying the native status.
            if (result <= 0) {
                throwErrorStatus();
            }
            SheetInfo sheetInfo = new SheetInfo(this, this.compositionBuffer, result);
            this.state = 3;
            return sheetInfo;
        }
    }

    /**
     * Maps a text number to its sheet and composes that sheet, under the same state rule as
     * compositeBySheetNo. Negative text numbers are treated as 0. The nested call reacquires the
     * static lock, which Java allows for the thread already holding it.
     */
    public SheetInfo compositeByTextNo(int tn) {
        SheetInfo compositeBySheetNo;
        synchronized (lock) {
            if (this.state < 2) {
                throw new IllegalStateException("state = " + this.state);
            }
            if (tn < 0) {
                tn = 0;
            }
            int sheetNo = nativeGetSheetNoFromTextNo(this.nativeHandle, tn);
            // A sheet number of 0 or less throws here, so compositeBySheetNo never reads it as a
            // request for the last sheet.
            if (sheetNo <= 0) {
                throwErrorStatus();
            }
            compositeBySheetNo = compositeBySheetNo(sheetNo);
            this.state = 3;
        }
        return compositeBySheetNo;
    }

    final int getContentSize(int tag) {
        return nativeGetContentSize(this.nativeHandle, tag);
    }

    final int getFrameLineInfo(int[] data) {
        return nativeGetFrameLineInfo(this.nativeHandle, data);
    }

    final int getVideoInfo(int[] wtype, String[] header) {
        return nativeGetVideoInfo(this.nativeHandle, wtype, header);
    }

    final String getMccVersion() {
        return nativeGetMccVersion(this.nativeHandle);
    }

    final int getContentNum() {
        return nativeGetContentNum(this.nativeHandle);
    }

    final int getFrameBgInfo(int[] data) {
        return nativeGetFrameBgInfo(this.nativeHandle, data);
    }

    final String getFontLabel(int fieldno) {
        return nativeGetFontLabel(this.nativeHandle, fieldno);
    }

    /**
     * Turns on CJK handling in SheetDrawUtils and registers this instance with the native side
     * through nativeSetCallback.
     */
    public void enableCJK() {
        SheetDrawUtils.enableCJK();
        nativeSetCallback(this);
    }

    /**
     * Forwards to the manager given to setContentFileManager, or answers false when none is set.
     */
    public boolean existsContentFile(String path) {
        return this.contentFileManager != null ? this.contentFileManager.existsContentFile(path) : false;
    }

    public int expandPaperSize() {
        int nativeExpandPaperSize;
        synchronized (lock) {
            nativeExpandPaperSize = nativeExpandPaperSize(this.nativeHandle);
        }
        return nativeExpandPaperSize;
    }

    final int getCaptionHeight(int sheetNo) {
        int nativeGetCaptionHeight;
        synchronized (lock) {
            nativeGetCaptionHeight = nativeGetCaptionHeight(this.nativeHandle, sheetNo);
        }
        return nativeGetCaptionHeight;
    }

    final String getDataSourcePath() {
        return this.dataSourcePath;
    }

    /**
     * The native array holds five ints per match, and size = length / 5 drops any remainder: 12
     * ints give 2 results. A null native array gives null rather than an empty array.
     */
    public FindAlttextResult[] findAllAlttext(boolean optAlttextOrder) {
        int[] data = nativeFindAllAlttext(this.nativeHandle, optAlttextOrder ? 1 : 0);
        if (data != null) {
            int size = data.length / 5;
            FindAlttextResult[] results = new FindAlttextResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = new FindAlttextResult(data[(i * 5) + 0], data[(i * 5) + 1], data[(i * 5) + 2], data[(i * 5) + 3], data[(i * 5) + 4]);
            }
            return results;
        }
        return null;
    }

    public int findAlttext(int textNo, boolean optAlttext, boolean optAlttextOrder, int[] results) {
        return nativeFindAlttext(this.nativeHandle, textNo, optAlttext ? 1 : 0, optAlttextOrder ? 1 : 0, results);
    }

    /**
     * Requires state 2 or higher. The state check and the native call run without the lock, and
     * each boolean becomes 1 or 0.
     */
    public int findText(String findText, int startTextNo, int[] textPositions, boolean optBackward, boolean optCaseSensitive, boolean optSearchTag) {
        if (this.state < 2) {
            throw new IllegalStateException("state = " + this.state);
        }
        return nativeFindText(this.nativeHandle, findText, startTextNo, textPositions, optBackward ? 1 : 0, optCaseSensitive ? 1 : 0, optSearchTag ? 1 : 0);
    }

    final int getAreaWidth() {
        return this.areaWidth;
    }

    final int getSheetCharCid(int index) {
        int nativeGetSheetCharCID;
        synchronized (lock) {
            nativeGetSheetCharCID = nativeGetSheetCharCID(this.nativeHandle, index);
        }
        return nativeGetSheetCharCID;
    }

    /**
     * Requires a composed sheet (state 3). The native call fills a three-int articlePos, but only
     * its first two entries go into AnchorInfo; a null text gives null.
     */
    public AnchorInfo getAnchorInfo(int AnchorID, int charIndex) {
        AnchorInfo anchorInfo;
        synchronized (lock) {
            if (this.state < 3) {
                throw new IllegalStateException("state = " + this.state);
            }
            int[] articlePos = new int[3];
            String text = nativeGetAnchorInfo(this.nativeHandle, AnchorID, charIndex, articlePos);
            anchorInfo = text == null ? null : new AnchorInfo(text, articlePos[0], articlePos[1]);
        }
        return anchorInfo;
    }

    public int getCharPos(int index, int pitch) {
        if (this.state < 2) {
            throw new IllegalStateException("state = " + this.state);
        }
        return nativeGetCharPos(this.nativeHandle, index, pitch);
    }

    public int getColorByAnchorID(int AnchorID, int Flags) {
        return nativeGetColorByAnchorID(this.nativeHandle, AnchorID, Flags);
    }

    public String getContentOriginalText(String title) {
        return nativeGetContentOriginalText(this.nativeHandle, title);
    }

    public String getContentSubstring(int id, int pos) {
        return nativeGetContentSubstring(this.nativeHandle, id, pos);
    }

    /**
     * Uses the same two-pass scheme as getGroupImage, but through loadImage, so each pass holds
     * the lock. A size of 0 or less at either pass yields null.
     */
    public byte[] getImage(String path) {
        int size = loadImage(path, null);
        if (size <= 0) {
            return null;
        }
        byte[] image = new byte[size];
        if (loadImage(path, image) <= 0) {
            return null;
        }
        return image;
    }

    public int getLastTextNoFromSheetNo(int targetsheet) {
        int nativeGetLastTextNoFromSheetNo;
        synchronized (lock) {
            nativeGetLastTextNoFromSheetNo = nativeGetLastTextNoFromSheetNo(this.nativeHandle, targetsheet);
        }
        return nativeGetLastTextNoFromSheetNo;
    }

    public int getLinkPosFromLabel(String label) {
        int nativeGetLinkPosFromLabel;
        synchronized (lock) {
            if (this.state < 2) {
                throw new IllegalStateException("state = " + this.state);
            }
            nativeGetLinkPosFromLabel = nativeGetLinkPosFromLabel(this.nativeHandle, label);
        }
        return nativeGetLinkPosFromLabel;
    }

    /**
     * Forwards to SheetDrawUtils.getPitch, turning textnum, appliedTextNo and dir into booleans;
     * any non-zero value counts as true. confighandle and unuse are not used.
     */
    public int getPitchCallback(long confighandle, long unuse, int c, int w, int h, int textnum, int appliedTextNo, int dir, int pitch) {
        return SheetDrawUtils.getPitch(c, w, h, textnum != 0, appliedTextNo != 0, dir != 0, pitch);
    }

    public String getReadableText(int charIndex, int length, boolean optRuby, int[] pitches) {
        return nativeGetReadableText(this.nativeHandle, charIndex, length, optRuby ? 1 : 0, pitches);
    }

    public int getSheetCount() {
        int nativeGetSheetCount;
        synchronized (lock) {
            nativeGetSheetCount = nativeGetSheetCount(this.nativeHandle);
        }
        return nativeGetSheetCount;
    }

    /**
     * Returns -1 until the first composition.
     */
    public int getSheetNo() {
        return this.sheetNo;
    }

    public int getSheetNoFromTextNo(int charIndex) {
        int nativeGetSheetNoFromTextNo;
        synchronized (lock) {
            nativeGetSheetNoFromTextNo = nativeGetSheetNoFromTextNo(this.nativeHandle, charIndex);
        }
        return nativeGetSheetNoFromTextNo;
    }

    public int getState() {
        return this.state;
    }

    public int getStripCommandLength(int dpi, int e) {
        return nativeGetStripCommandLength(this.nativeHandle, dpi, e);
    }

    public int[] getTableTextNoFromPos(int id, int x, int y, int[] pitchs) {
        int[] nativeGetTableTextNoFromPos;
        synchronized (lock) {
            nativeGetTableTextNoFromPos = nativeGetTableTextNoFromPos(this.nativeHandle, id, x, y, pitchs);
        }
        return nativeGetTableTextNoFromPos;
    }

    public String getTextByTextPosition(int pos, int value, int size, boolean orientation) {
        return nativeGetTextByTextPosition(this.nativeHandle, pos, value, size, orientation ? 1 : 0);
    }

    /**
     * Differs from the other getTextByTextPosition only in its parameter types and calls
     * nativeGetTextByTextPosition2. h and textnum are sent as 1 or 0.
     */
    public String getTextByTextPosition(int dpi, int c, int w, boolean h, boolean textnum) {
        return nativeGetTextByTextPosition2(this.nativeHandle, dpi, c, w, h ? 1 : 0, textnum ? 1 : 0);
    }

    /**
     * Requires state 3; the state check and the native lookup run under the lock.
     */
    public int getTextNoFromPos(int x, int y) {
        int nativeTextNoFromPos;
        synchronized (lock) {
            if (this.state < 3) {
                throw new IllegalStateException("state = " + this.state);
            }
            nativeTextNoFromPos = nativeTextNoFromPos(this.nativeHandle, x, y);
        }
        return nativeTextNoFromPos;
    }

    /**
     * Requires state 3. It counts rectangles with a null array first, then fetches four ints per
     * rectangle into Rect objects, and returns null when there are none. range is passed to both
     * native calls, and a two-element array is made when the caller passes null.
     */
    public Rect[] getTextRangeArea(int startTextNo, int textNo, int[] range, String[] text) {
        synchronized (lock) {
            if (this.state < 3) {
                throw new IllegalStateException("state = " + this.state);
            }
            if (range == null) {
                range = new int[2];
            }
            int rectCount = nativeGetTextRangeRect(this.nativeHandle, startTextNo, textNo, range, null);
            if (rectCount <= 0) {
                return null;
            }
            // Each rectangle is returned as four consecutive values: left, top, right, bottom
            int[] nativerects = new int[rectCount * 4];
            nativeGetTextRangeRect(this.nativeHandle, startTextNo, textNo, range, nativerects);
            Rect[] rects = new Rect[rectCount];
            int j = 0;
            for (int idx = 0; idx < rectCount; idx++) {
                int left = nativerects[j++];
                int top = nativerects[j++];
                int right = nativerects[j++];
                int bottom = nativerects[j++];
                rects[idx] = new Rect(left, top, right, bottom);
            }
            // Only when text is non-null: text[0] gets the string between range[0] and range[1],
            // or "" when the native call gives null.
            if (text != null) {
                text[0] = nativeGetTextRangeStr(this.nativeHandle, range[0], range[1], 0);
                if (text[0] == null) {
                    text[0] = new String("");
                }
            }
            return rects;
        }
    }

    public String getTextRangeStr(int startTextNo, int endTextNo, boolean rectrangeaddedzero) {
        return nativeGetTextRangeStr(this.nativeHandle, startTextNo, endTextNo, rectrangeaddedzero ? 1 : 0);
    }

    public int getTopTextNoFromSheetNo(int targetsheet) {
        int nativeGetTopTextNoFromSheetNo;
        synchronized (lock) {
            nativeGetTopTextNoFromSheetNo = nativeGetTopTextNoFromSheetNo(this.nativeHandle, targetsheet);
        }
        return nativeGetTopTextNoFromSheetNo;
    }

    public int getUserId() {
        return nativeGetUserId(this.nativeHandle);
    }

    public int[] getV2TextPositionArray(int[] defaultposition) {
        int[] nativeGetV2TextPositionArray;
        synchronized (lock) {
            nativeGetV2TextPositionArray = nativeGetV2TextPositionArray(this.nativeHandle, defaultposition);
        }
        return nativeGetV2TextPositionArray;
    }

    public int[] getViewerOverrideValue(String target, String source) {
        return nativeGetViewerOverrideValue(this.nativeHandle, target, source);
    }

    final int getAreaHeight() {
        return this.areaHeight;
    }

    final int[] getCharInfoByTextNo(int textno) {
        return nativeGetCharInfoByTextNo(this.nativeHandle, textno);
    }

    final String getCapString(int no) {
        return nativeGetCapString(this.nativeHandle, no);
    }

    /**
     * Acts only in state 0: it sends the stored display size and dpi to native code and moves to
     * state 1. In any later state it does nothing and returns 0. A non-zero native result throws,
     * and the message still shows state 0.
     */
    public int initializeDoc() {
        int result = 0;
        synchronized (lock) {
            if (this.state == 0) {
                result = nativeInitializeDoc(this.nativeHandle, this.displayWidth, this.displayHeight, this.dpi);
                if (result != 0) {
                    throw new IllegalStateException("state = " + this.state);
                }
                this.state = 1;
            }
        }
        return result;
    }

    /**
     * In state 0 it first replaces display size, area size and dpi, then initializes like
     * initializeDoc(). In later states it only calls updateDisplaySize, so the dpi argument is
     * ignored.
     */
    public int initializeDoc(int width, int height, int dpi) {
        int result = 0;
        synchronized (lock) {
            if (this.state == 0) {
                this.displayWidth = width;
                this.areaWidth = width;
                this.displayHeight = height;
                this.areaHeight = height;
                this.dpi = dpi;
                result = nativeInitializeDoc(this.nativeHandle, this.displayWidth, this.displayHeight, this.dpi);
                if (result != 0) {
                    throw new IllegalStateException("state = " + this.state);
                }
                this.state = 1;
            } else {
                updateDisplaySize(width, height);
            }
        }
        return result;
    }

    public boolean isMihiraki() {
        return nativeGetMihiraki(this.nativeHandle) != 0;
    }

    public int[] loadMccBookform() {
        return nativeLoadBookform(this.nativeHandle);
    }

    /**
     * Returns -1 when no manager is set.
     */
    public int prepareContentFile(String path) {
        return this.contentFileManager != null ? this.contentFileManager.prepareContentFile(path) : -1;
    }

    /**
     * Below state 2 this returns -1 instead of throwing, unlike most state checks in this class.
     */
    public int rasterizeSingleChar(int[] iChar, int maxsize, int offsetX, int offsetY, int[] charinfo, int dei_charsize, int margin) {
        if (this.state < 2) {
            return -1;
        }
        return nativeRasterizeSingleChar(this.nativeHandle, iChar, maxsize, offsetX, offsetY, charinfo, dei_charsize, margin);
    }

    /**
     * Packs 21 SheetCharInfo fields into a plain int array in a fixed order, so the native side
     * can only tell them apart by position. exCposRange must not be null. Below state 2 it returns
     * -1.
     */
    public int rasterizeSingleChar2(int[] iChar, int img_width, int offsetX, int offsetY, int expand, float exoffsetX, SheetCharInfo exCposRange, int innercharMaxcount) {
        if (this.state < 2) {
            return -1;
        }
        return nativeRasterizeSingleChar2(this.nativeHandle, iChar, img_width, offsetX, offsetY, expand, exoffsetX, new int[]{exCposRange.uniCode, exCposRange.cidCode, exCposRange.textNo, exCposRange.posX, exCposRange.posY, exCposRange.charSizeW, exCposRange.charSizeH, exCposRange.color, exCposRange.pitch, exCposRange.bodyStart, exCposRange.fNo, exCposRange.rotate, exCposRange.textDir, exCposRange.bRubyText, exCposRange.bKentenText, exCposRange.anchorID, exCposRange.bNombre, exCposRange.bHashira, exCposRange.bCtrlChar, exCposRange.bSetColorAnchor, exCposRange.bOblique}, innercharMaxcount);
    }

    /**
     * Defaults caseSensitive to false.
     */
    public int searchFullText(String findText, int[] beginPos, int[] endPos) {
        return searchFullText(findText, beginPos, endPos, false);
    }

    public int searchFullText(String findText, int[] beginPos, int[] endPos, boolean caseSensitive) {
        if (this.state < 2) {
            throw new IllegalStateException("state = " + this.state);
        }
        return nativeSearchFullText(this.nativeHandle, findText, beginPos, endPos, caseSensitive ? 1 : 0);
    }

    public void setAvailableFontFlag(int avoidinfo) {
        nativeSetAvailableFontFlag(this.nativeHandle, avoidinfo);
    }

    /**
     * Replaces any earlier manager; passing null brings back the defaults of false and -1.
     */
    public void setContentFileManager(IContentFileManager manager) {
        this.contentFileManager = manager;
    }

    /**
     * Passes -1 for both the issue date and the version number.
     */
    public void setDataSource(String path) throws FileNotFoundException {
        setDataSource(path, -1, -1);
    }

    /**
     * Requires state 1 or higher. Success moves state to 2, also down from 3, so a new source
     * needs a new composition before state-3 methods work again. A non-zero native result throws
     * FileNotFoundException and leaves state as it was.
     */
    public void setDataSource(String path, int issuedate, int versionnum) throws FileNotFoundException {
        synchronized (lock) {
            if (this.state == 0) {
                throw new IllegalStateException("state = " + this.state);
            }
            this.dataSourcePath = path;
            if (nativeSetTargetContent(this.nativeHandle, this.dataSourcePath, issuedate, versionnum) != 0) {
                throw new FileNotFoundException();
            }
            this.state = 2;
        }
    }

    public void setDataSourceMag(String mccfilename) throws FileNotFoundException {
        synchronized (lock) {
            if (this.state == 0) {
                throw new IllegalStateException("state = " + this.state);
            }
            this.dataSourcePath = mccfilename;
            if (nativeSetTargetContentMag(this.nativeHandle, this.dataSourcePath) != 0) {
                throw new FileNotFoundException();
            }
            this.state = 2;
        }
    }

    /**
     * Only vcontent reaches native code; unusestring is kept only as dataSourcePath, for
     * getDataSourcePath.
     */
    public void setDataSourceText(String unusestring, String vcontent) throws FileNotFoundException {
        synchronized (lock) {
            if (this.state == 0) {
                throw new IllegalStateException("state = " + this.state);
            }
            this.dataSourcePath = unusestring;
            if (nativeSetTargetContentText(this.nativeHandle, vcontent) != 0) {
                throw new FileNotFoundException();
            }
            this.state = 2;
        }
    }

    /**
     * Writes the flag both to SheetDrawUtils and to the handle, so both hold the same value.
     */
    public void setDisableLinkColor(boolean flag) {
        SheetDrawUtils.setDisableLinkColor(flag);
        nativeSetDisableLinkColor(this.nativeHandle, flag ? 1 : 0);
    }

    /**
     * The MeCLTables constructor calls this with 1.
     */
    public void setDisableMihiraki(int setflag) {
        nativeSetDisableMihiraki(this.nativeHandle, setflag);
    }

    public void setDisableModifyCharColor(boolean disableModifyCharColor) {
        nativeSetDisableModifyCharColor(this.nativeHandle, disableModifyCharColor ? 1 : 0);
    }

    public void setInheritCharColor(boolean b) {
        nativeSetInheritCharColor(this.nativeHandle, b ? 1 : 0);
    }

    /**
     * Writes the three colours both to SheetDrawUtils and to the handle.
     */
    public void setLinkColors(int mPushedColor, int mVisitedColor, int mNotVisitedColor) {
        SheetDrawUtils.setLinkColor(mPushedColor, mVisitedColor, mNotVisitedColor);
        nativeSetLinkColors(this.nativeHandle, mPushedColor, mVisitedColor, mNotVisitedColor);
    }

    public void setPlatformMedia(int mediaType) {
        nativeSetPlatformMedia(this.nativeHandle, mediaType);
    }

    public void setViewerType(int type) {
        nativeSetViewerType(this.nativeHandle, type);
    }

    /**
     * Does nothing when the size is unchanged, and then skips the state check too. Otherwise it
     * requires state 1 or higher. The comparison runs before the lock is taken.
     */
    public void updateAreaSize(int w, int h) {
        if (w != this.areaWidth || h != this.areaHeight) {
            synchronized (lock) {
                if (this.state <= 0) {
                    throw new IllegalStateException("state = " + this.state);
                }
                this.areaWidth = w;
                this.areaHeight = h;
                nativeUpdateAreaSize(this.nativeHandle, this.areaWidth, this.areaHeight);
            }
        }
    }

    /**
     * Requires state 1 or higher. The Bookform is turned into an int array with toArray and sent
     * under the lock.
     */
    public void updateBookform(Bookform bookform) {
        synchronized (lock) {
            if (this.state <= 0) {
                throw new IllegalStateException("state = " + this.state);
            }
            nativeSetBookform(this.nativeHandle, bookform.toArray());
        }
    }

    /**
     * Changes display and area together. For example, after updateAreaSize(800, 600), calling
     * updateDisplaySize(1024, 768) sets both to 1024 x 768 and sends only nativeUpdateDisplaySize.
     * An unchanged size skips the state check, and dpi is never changed here.
     */
    public void updateDisplaySize(int w, int h) {
        if (w != this.displayWidth || h != this.displayHeight) {
            synchronized (lock) {
                if (this.state <= 0) {
                    throw new IllegalStateException("state = " + this.state);
                }
                this.displayWidth = w;
                this.areaWidth = w;
                this.displayHeight = h;
                this.areaHeight = h;
                nativeUpdateDisplaySize(this.nativeHandle, this.displayWidth, this.displayHeight);
            }
        }
    }
}
