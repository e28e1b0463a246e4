/*
 * Wraps Android bitmap creation and decoding so that an OutOfMemoryError is caught, printed and
 * turned into a null return, while a static flag records that memory ran short. The decodeScaled
 * methods make two passes through the same decode wrapper: the first reads only the image bounds,
 * and the second decodes with a sample size from getBitmapSampleSize. createScaledBitmap allocates
 * through createBitmap and resamples the pixels itself by box averaging, so callers must check
 * each returned bitmap for null.
 */
package jp.co.dalvozo.mecl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    /**
     * Set to true by each wrapper that catches an OutOfMemoryError. Nothing here sets it back, so
     * once true, isLowMemory keeps reporting it for the rest of the process.
     */
    private static boolean lowMemory = false;

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            lowMemory = true;
        }
        return bitmap;
    }

    public static Bitmap createBitmap(Bitmap bitmap) {
        Bitmap copy = null;
        try {
            copy = Bitmap.createBitmap(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            lowMemory = true;
        }
        return copy;
    }

    // Downscales by averaging every source pixel that falls into each destination pixel.
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        // The result is ARGB_8888 whatever the source config. If this allocation fails, the method
        // returns null at the end without reading the source.
        Bitmap scaled = BitmapUtils.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        if (scaled != null) {
            int x;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] srcPixels = new int[(width * height)];
            int[] dstPixels = new int[(dstWidth * dstHeight)];
            bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
            // Destination pixels start as whatever the new bitmap holds; only entries whose source
            // box has at least one sample are overwritten below.
            scaled.getPixels(dstPixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
            for (int y = 0; y < dstHeight; y++) {
                for (x = 0; x < dstWidth; x++) {
                    int rowOffset = y * dstWidth;
                    // For width 10 and dstWidth 4, the source boxes are columns 0-1, 2-4, 5-6 and
                    // 7-9.
                    int srcLeft = (x * width) / dstWidth;
                    int srcRight = ((x + 1) * width) / dstWidth - 1;
                    // When enlarging, the right edge can fall below the left: width 2 and dstWidth
                    // 4 give 0 and -1 for x = 0. The box is then clamped to one column, so source
                    // pixels repeat.
                    if (srcRight < srcLeft) {
                        srcRight = srcLeft;
                    }
                    int srcTop = (y * height) / dstHeight;
                    int srcBottom = ((y + 1) * height) / dstHeight - 1;
                    if (srcBottom < srcTop) {
                        srcBottom = srcTop;
                    }
                    int count = 0;
                    int blue = 0;
                    int green = 0;
                    int red = 0;
                    int alpha = 0;
                    // srcTop serves as the row cursor and is consumed here; it is recomputed for
                    // each destination pixel.
                    while (srcTop <= srcBottom) {
                        if (srcTop >= 0 && srcTop < height) {
                            for (int sx = srcLeft; sx <= srcRight; sx++) {
                                if (sx >= 0 && sx < width) {
                                    int pixel = srcPixels[(srcTop * width) + sx];
                                    // The unsigned shift keeps alpha in 0-255, where a signed
                                    // shift would make opaque pixels negative.
                                    int alphaSum = (pixel >>> 24) + alpha;
                                    red += (pixel >> 16) & 255;
                                    green += (pixel >> 8) & 255;
                                    blue += pixel & 255;
                                    count++;
                                    alpha = alphaSum;
                                }
                            }
                        }
                        srcTop++;
                    }
                    if (count > 0) {
                        // Each average stays within 0-255, so each channel lands in its own byte
                        // without overlap.
                        dstPixels[rowOffset + x] = ((red / count) << 16) | ((alpha / count) << 24) | (((green / count) << 8) | (blue / count));
                    }
                }
            }
            scaled.setPixels(dstPixels, 0, dstWidth, 0, 0, dstWidth, dstHeight);
            return scaled;
        }
        return null;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return BitmapUtils.decodeByteArray(data, offset, length, null);
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            lowMemory = true;
        }
        return bitmap;
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapUtils.decodeResource(resources, id, null);
    }

    public static Bitmap decodeResource(Resources resources, int id, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(resources, id, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            lowMemory = true;
        }
        return bitmap;
    }

    public static Bitmap decodeScaledByteArray(byte[] data, int offset, int length, int reqWidth, int reqHeight) {
        // A zero side returns null before decoding. This also keeps the max passed to
        // getBitmapSampleSize non-zero.
        if (reqWidth == 0 || reqHeight == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        // This first call only fills outWidth and outHeight; its returned bitmap is ignored.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapUtils.decodeByteArray(data, offset, length, options);
        // This must be cleared before the second call, or that decode also returns no pixels.
        options.inJustDecodeBounds = false;
        // The larger requested side is used in both directions, so a 400 by 300 request samples
        // against 400 each way.
        reqHeight = Math.max(reqWidth, reqHeight);
        options.inSampleSize = BitmapUtils.getBitmapSampleSize(options.outWidth, options.outHeight, reqHeight, reqHeight);
        return BitmapUtils.decodeByteArray(data, offset, length, options);
    }

    public static Bitmap decodeScaledResource(Resources resources, int id, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapUtils.decodeResource(resources, id, options);
        options.inJustDecodeBounds = false;
        reqHeight = Math.max(reqWidth, reqHeight);
        options.inSampleSize = BitmapUtils.getBitmapSampleSize(options.outWidth, options.outHeight, reqHeight, reqHeight);
        return BitmapUtils.decodeResource(resources, id, options);
    }

    /**
     * Each requested side is capped at 2048, and the result is the larger integer ratio of actual
     * to requested size, at least 1. A 3000 by 2000 image with a 1000 request gives ratios 3 and
     * 2, so the result is 3. With a 4000 request, the cap of 2048 gives ratios 1 and 0, so the
     * result is 1.
     */
    public static int getBitmapSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize;
        int max = Math.min(reqWidth, 2048);
        int min = Math.min(reqHeight, 2048);
        max = Math.max(width / max, height / min);
        if (max > 0) {
            sampleSize = max;
        } else {
            sampleSize = 1;
        }
        return sampleSize;
    }

    public static boolean isLowMemory() {
        return lowMemory;
    }
}
