/*
 * Holds one shared decryption key and applies it when loading encrypted images, streams and XML
 * descriptors, mostly by passing it to MrswFileLoader. The singleton is created on first use
 * through the holder class. initialize sets the key on that same object that getInstance returns,
 * so it must run before loads that need a key other than 0. getViewImage decodes several pages and
 * lays them side by side in one bitmap.
 */
package jp.co.dalvozo.library.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswMediaUtils;
import jp.co.dalvozo.library.file.mcfile.MCFileMetaData;
import jp.co.dalvozo.library.file.mcfile.MCFileSlicesData;
import jp.co.dalvozo.library.file.mcfile.MCFileSlideshowData;
import jp.co.dalvozo.library.file.mcfile.MCFileStringsData;

public class MrswDecryptFileLoader {
    private static final String logTag = MrswDecryptFileLoader.class.getSimpleName();
    
    private static class InstanceHolder {
        static final MrswDecryptFileLoader INSTANCE = new MrswDecryptFileLoader();
    }

    private int decryptKey = 0;

    private MrswDecryptFileLoader() {}

    public static MrswDecryptFileLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static MrswDecryptFileLoader initialize(int key) {
        InstanceHolder.INSTANCE.decryptKey = key;
        return InstanceHolder.INSTANCE;
    }

    public Bitmap getDecryptBitmap(String filePath) {
        return MrswFileLoader.getDecryptBitmap(filePath, decryptKey);
    }

    /**
     * Decodes at reduced size: inSampleSize is the whole part of 1/compressionRatio, at least 1.
     * Example: 0.25 gives 4, 0.4 gives 2 (2.5 truncated), 2.0 gives 0 and so 1. Any exception
     * yields null.
     */
    public Bitmap getDecryptBitmap(String filePath, float compressionRatio) {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        int ratio = (int) (1 / compressionRatio);
        options.inSampleSize = (ratio >= 1) ? ratio : 1;
        // RGB_565 keeps no alpha and uses two bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            inputStream = getDecryptInputStream(filePath);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
        } finally {
            MrswFileUtils.closeSilently(inputStream);
        }

        return bitmap;
    }

    public Bitmap getDecryptFitBitmap(String filePath, int fitLength) {
        return MrswMediaUtils.getFitBitmap(getDecryptBitmap(filePath), fitLength);
    }

    public Bitmap getDecryptFitBitmap(String filePath, int width, int height) {
        return MrswMediaUtils.getFitBitmap(getDecryptBitmap(filePath), width, height);
    }

    public InputStream getDecryptInputStream(String filePath) {
        return MrswFileLoader.getDecryptInputStream(filePath, decryptKey);
    }

    /**
     * Synchronized on the singleton, so one composition runs at a time. Widths add up and the
     * height is the tallest page's; if any page fails to decode, the pages already decoded are
     * recycled and null is returned. A null dirPath means fileNames are full paths.
     */
    public synchronized Bitmap getViewImage(String dirPath, String fileNames[], float compressionRatio, int viewMode) {
        Bitmap result = null;
        Bitmap[] bitmaps = new Bitmap[fileNames.length];
        int width = 0;
        int height = 0;
        for (int i = 0; i < fileNames.length; i++) {
            if (dirPath == null) {
                bitmaps[i] = getDecryptBitmap(fileNames[i], compressionRatio);
            } else {
                bitmaps[i] = getDecryptBitmap(MrswFileUtils.appendPathStrings(dirPath, fileNames[i]), compressionRatio);
            }
            if (null != bitmaps[i]) {
                width += bitmaps[i].getWidth();
                height = (height < bitmaps[i].getHeight()) ? bitmaps[i].getHeight() : height;
            } else {
                for (int n = 0; n < i; n++) {
                    bitmaps[n].recycle();
                }
                return null;
            }
        }

        // Empty fileNames gives width 0, so the result is null.
        if (0 < (width * height)) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(result);
            int left = 0;
            int start = 0;
            int interval = 0;

            // Mode 0 draws left to right, anything else right to left
            if (viewMode == 0) {
                start = 0;
                interval = 1;
            } else {
                start = fileNames.length - 1;
                interval = -1;
            }
            // Example with pages a and b in viewMode 1: b is drawn at x 0 and a at x equal to b's
            // width; each page is recycled once drawn.
            int index = start;
            for (int i = 0; i < fileNames.length; i++) {
                if (null != bitmaps[index]) {
                    canvas.drawBitmap(bitmaps[index], left, 0, null);
                    left += bitmaps[index].getWidth();
                    bitmaps[index].recycle();
                    bitmaps[index] = null;
                    index += interval;
                }
            }
        }

        return result;
    }

    public MCFileMetaData loadMetadataXml(String filePath) {
        return MrswFileLoader.loadMetadataXml(filePath, decryptKey);
    }

    public MCFileSlicesData loadSlicesXml(String filePath) {
        return MrswFileLoader.loadSlicesXml(filePath, decryptKey);
    }

    public MCFileSlideshowData loadSlideXml(String filePath) {
        return MrswFileLoader.loadSlideXml(filePath, decryptKey);
    }

    public MCFileStringsData loadStringsXml(String filePath) {
        return MrswFileLoader.loadStringsXml(filePath, decryptKey);
    }
    
}
