package jp.co.dalvozo.mecl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;

/**
 * All members are static, so link colors and flags set through the setters apply to every caller
 * in the process.
 */
public class SheetDrawUtils {

    /**
     * When true, gaiji take their anchor color only if their anchor ID is positive, and slanted
     * characters get the opposite skew sign with a larger magnitude; changed only by setHonto.
     */
    private static boolean honto = false;

    /**
     * Turns on the per-character drawText pass in drawSheetInfoCharacters; enableCJK sets it and
     * no shown code clears it.
     */
    private static boolean cjkEnabled = false;

    /**
     * Replaces the color of default-colored characters whose linkType is 1 or 7, unless
     * disableLinkColor is set; it stays 0 until setLinkColor runs, and OR-ing in the alpha byte
     * then gives opaque black.
     */
    private static int linkColor1;

    /**
     * Color for default-colored characters whose linkType is 2.
     */
    private static int linkColor2;

    /**
     * Color shared by default-colored characters whose linkType is 3, 4, 5 or 6.
     */
    private static int linkColor3;

    /**
     * When true, characters keep their own color whatever their linkType.
     */
    private static boolean disableLinkColor = false;

    /**
     * Every call site checks the callback for null, and a null byte array from any getter makes
     * the matching draw step skip the element or fall back.
     */
    public interface SheetDrawCallback {

        /**
         * Called by drawImagesByMode when drawImage returns false, meaning there were no bytes or
         * decoding failed on every retry; it receives the image's unscaled rect and the current
         * draw params, so the implementation must do its own mapping.
         */
        void drawAlternateImage(Canvas canvas, Rect rect, SheetDrawParams params);

        /**
         * Must return bytes BitmapFactory can decode; drawImage passes 0 for inflateFlags.
         */
        byte[] getImageByteArray(SheetImgInfo imgInfo, int inflateFlags);

        /**
         * A null result makes drawGaiji draw nothing for this gaiji.
         */
        byte[] getGaijiByteArray(SheetGaijiInfo gaijiInfo);

        /**
         * A null result makes drawVideoPoster return false, and the background pass then fills the
         * video area with black.
         */
        byte[] getVideoPosterByteArray(SheetVideoInfo videoInfo);
    }

    /**
     * Positions are scaled, rounded and then shifted by the offset, while sizes are only scaled
     * and rounded. Example: scalingFactor 1.5 and offsetX 10 map x = 7 to round(10.5) = 11, plus
     * 10, giving 21.
     */
    public static class SheetDrawParams {

        /**
         * Target width in pixels; elements starting at or beyond it are culled, and it is the row
         * stride of the rasterize buffer of width * height ints.
         */
        public int width = 0;

        public int height = 0;

        /**
         * Added after rounding, so an integer offset shifts positions exactly and never changes
         * sizes.
         */
        public int offsetX = 0;

        public int offsetY = 0;

        /**
         * 1.0 draws sheet units one to one as pixels.
         */
        public float scalingFactor = 1.0F;

        /**
         * Rounding the scaled value before adding the offset keeps neighbouring elements aligned
         * to the same pixel grid.
         */
        public int getDrawPositionX(int pos) {
            return Math.round(pos * scalingFactor) + offsetX;
        }

        public int getDrawPositionY(int pos) {
            return Math.round(pos * scalingFactor) + offsetY;
        }

        /**
         * Sizes get no offset because they are distances; example, 3 units at factor 0.5 gives
         * round(1.5) = 2.
         */
        public int getDrawSize(int size) {
            return Math.round(size * scalingFactor);
        }

        /**
         * Returns the scaled size without rounding, keeping the fraction.
         */
        public float getDrawSize(float size) {
            return scalingFactor * size;
        }

        /**
         * Replaces all five values together; nothing is checked, so a zero width or height makes
         * every element count as off-canvas.
         */
        public void set(int width, int height, int offsetX, int offsetY, float scalingFactor) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.scalingFactor = scalingFactor;
        }

        @Override
        public String toString() {
            return "{ width=" + width
                    + ", height=" + height
                    + ", offsetX=" + offsetX
                    + ", offsetY=" + offsetY
                    + ", scalingFactor=" + scalingFactor + " }";
        }
    }

    /**
     * Shared by every drawing helper; each user takes this object's lock, calls reset, configures
     * and draws, so callers on different threads never mix settings. drawBorderEdges and
     * drawPixelBuffer get it from callers that already hold the lock.
     */
    private final static Paint paint = new Paint();

    /**
     * Scratch rectangle, used for the border bounds in drawRectInfo and the source area in
     * drawPixelBuffer, both while the paint lock is held.
     */
    private final static Rect tmpRect = new Rect();

    /**
     * Scratch bounds for the corner arcs in drawBorderEdges and the destination in
     * drawPixelBuffer.
     */
    private final static RectF tmpRectF = new RectF();

    /**
     * Eight scaled radii in the order left-top x, y, right-top x, y, left-bottom x, y,
     * right-bottom x, y; filled by drawBackgroundFill and drawRectInfo under the paint lock and
     * valid only during that call.
     */
    private final static int[] cornerRadii = new int[8];

    /**
     * On and off lengths for dashed and dotted borders, rewritten by each drawRectInfo call before
     * use.
     */
    private final static float[] dashIntervals = new float[2];

    /**
     * Maps each color channel c to 255 - c and keeps alpha; example, a channel value of 0x30
     * becomes 0xCF. Used as a color filter to invert images, text and caption pixels.
     */
    public final static ColorMatrix NEGA_MATRIX = new ColorMatrix(new float[] {
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0
    });

    /**
     * Lazily created holder of one growable int pixel buffer; callers lock the instance while
     * filling and drawing the array, because every caller gets the same one.
     */
    public static class SharedBuffer {

        private static SharedBuffer instance = null;

        /**
         * Only grows, so its length can exceed the last width * height request, and cells past the
         * requested length keep old pixels.
         */
        private int[] rasterizeBuffer = null;

        public static SharedBuffer getInstance() {
            if (instance == null) {
                instance = new SharedBuffer();
            }
            return instance;
        }

        /**
         * Reallocates only when the held array is missing or too short; example, requests of 100,
         * 50 and 200 allocate 100 ints, reuse them, then allocate 200.
         */
        public int[] getRasterizeBuffer(int requiredLen) {
            if (rasterizeBuffer == null || rasterizeBuffer.length < requiredLen) {
                rasterizeBuffer = null;
                rasterizeBuffer = new int[requiredLen];
            }
            return rasterizeBuffer;
        }
    }

    // Ramanujan's approximation of the perimeter of an ellipse with radii a and b.
    private static float arcLength(float a, float b) {
        // h is the squared ratio of the radius difference to the radius sum; with a = b, h is 0
        // and the result is pi * 2a, the circle's circumference. Callers divide by 4 for a quarter
        // arc and call it only when both radii are positive, so a + b is never 0 there.
        float h = (a - b) / (a + b) * ((a - b) / (a + b));
        return (3.0f * h / ((float) Math.sqrt(4.0f - h * 3.0f) + 10.0f) + 1.0f) * (3.1415927f * (a + b));
    }

    // Edge flags: 1 = left, 2 = top, 4 = right, 8 = bottom.
    private static boolean hasTopBorder(int edgeFlags) {
        return (edgeFlags & 2) != 0;
    }

    private static boolean hasLeftBorder(int edgeFlags) {
        return (edgeFlags & 1) != 0;
    }

    private static boolean hasBottomBorder(int edgeFlags) {
        return (edgeFlags & 8) != 0;
    }

    private static boolean hasRightBorder(int edgeFlags) {
        return (edgeFlags & 4) != 0;
    }

    // Scales opposing corner radii down so that they fit within the given width and height.
    private static void clampCornerRadii(int[] radii, int width, int height) {
        // The left side holds the vertical radii of the left-top and left-bottom corners.
        int leftY = radii[1] + radii[5];
        if (leftY > 0 && leftY > height) {
            radii[1] = radii[1] * height / leftY;
            radii[5] = radii[5] * height / leftY;
        }
        // The top side holds the horizontal radii of the left-top and right-top corners.
        int topX = radii[0] + radii[2];
        if (topX > 0 && topX > width) {
            radii[0] = radii[0] * width / topX;
            radii[2] = radii[2] * width / topX;
        }
        // The right side holds the vertical radii of the right-top and right-bottom corners.
        int rightY = radii[3] + radii[7];
        if (rightY > 0 && rightY > height) {
            radii[3] = radii[3] * height / rightY;
            radii[7] = radii[7] * height / rightY;
        }
        // The bottom side holds the horizontal radii of the left-bottom and right-bottom corners.
        int bottomX = radii[4] + radii[6];
        if (bottomX > 0 && bottomX > width) {
            radii[4] = radii[4] * width / bottomX;
            radii[6] = radii[6] * width / bottomX;
        }
    }

    /**
     * Fills a background with its own elliptical radius at each corner. Canvas.drawRoundRect uses
     * one radius pair for all four corners, so the whole rounded rect is drawn four times, each
     * time clipped to one quadrant around the center; each quadrant then shows only its own
     * corner, and together the quadrants cover the fill once.
     */
    private static void drawBackgroundFill(Canvas canvas, SheetBgInfo bgInfo, boolean invert, SheetDrawParams drawParams) {
        synchronized (paint) {
            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            // The alpha is stored in thousandths and scaled to 0 to 255; example, bgAlpha 500
            // gives 500 * 255 / 1000 = 127, alpha 0x7F. Inverting flips only the RGB bits, leaving
            // the alpha set here untouched.
            paint.setColor((bgInfo.getBgAlpha() * 255 / 1000) << 24
                    | (invert ? (bgInfo.getBgColor() ^ 0xFFFFFF) : bgInfo.getBgColor()));

            final RectF rect = new RectF();
            rect.set(drawParams.getDrawPositionX(bgInfo.getLeft()),
                    drawParams.getDrawPositionY(bgInfo.getTop()),
                    drawParams.getDrawPositionX(bgInfo.getRight()),
                    drawParams.getDrawPositionY(bgInfo.getBottom()));

            // The radii are scaled first so that clamping compares them with the rect's size in
            // pixels.
            final int[] cr = cornerRadii;
            cr[0] = drawParams.getDrawSize(bgInfo.getRadiusLeftTopX());
            cr[1] = drawParams.getDrawSize(bgInfo.getRadiusLeftTopY());
            cr[2] = drawParams.getDrawSize(bgInfo.getRadiusRightTopX());
            cr[3] = drawParams.getDrawSize(bgInfo.getRadiusRightTopY());
            cr[4] = drawParams.getDrawSize(bgInfo.getRadiusLeftBottomX());
            cr[5] = drawParams.getDrawSize(bgInfo.getRadiusLeftBottomY());
            cr[6] = drawParams.getDrawSize(bgInfo.getRadiusRightBottomX());
            cr[7] = drawParams.getDrawSize(bgInfo.getRadiusRightBottomY());

            // Clamping must come before the quadrant draws; otherwise a radius larger than half a
            // side would be cut off at the center line and leave a gap.
            clampCornerRadii(cr, (int) rect.width(), (int) rect.height());

            canvas.save();
            canvas.clipRect(rect.left, rect.top, rect.centerX(), rect.centerY());
            canvas.drawRoundRect(rect, cr[0], cr[1], paint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(rect.centerX(), rect.top, rect.right, rect.centerY());
            canvas.drawRoundRect(rect, cr[2], cr[3], paint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(rect.left, rect.centerY(), rect.centerX(), rect.bottom);
            canvas.drawRoundRect(rect, cr[4], cr[5], paint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(rect.centerX(), rect.centerY(), rect.right, rect.bottom);
            canvas.drawRoundRect(rect, cr[6], cr[7], paint);
            canvas.restore();
        }
    }

    private static void drawCapLines(Canvas canvas, SheetImgInfo imgInfo, boolean invert, SheetDrawParams drawParams) {
        final int capLineCount = imgInfo.getCapLineCount();
        for (int i = 0; i < capLineCount; i++) {
            SheetLineInfo lineInfo = imgInfo.getCapLineInfo(i);
            if (lineInfo.getDrawOrder() == 0) {
                drawLineInfo(canvas, lineInfo, invert, drawParams);
            }
        }
    }

    private static void drawCapRects(Canvas canvas, SheetImgInfo imgInfo, int drawOrder, boolean invert, SheetDrawParams drawParams) {
        final int capRectCount = imgInfo.getCapRectCount();
        for (int i = 0; i < capRectCount; i++) {
            SheetRectInfo rectInfo = imgInfo.getCapRectInfo(i);
            if (rectInfo.getDrawOrder() == drawOrder) {
                drawRectInfo(canvas, rectInfo, invert, drawParams);
            }
        }
    }

    /**
     * Culls empty or off-canvas gaiji, fetches and decodes their bytes, shrinks large bitmaps,
     * tints them with a uniform color, optionally inverts them, then draws and recycles the
     * bitmap. Returning early inside the synchronized block releases the paint lock.
     */
    private static void drawGaiji(Canvas canvas, SheetGaijiInfo gaijiInfo, boolean invert,
            Integer uniformColor, SheetDrawParams drawParams, SheetDrawCallback drawCallback) {
        synchronized (paint) {
            final int width = drawParams.width;
            final int height = drawParams.height;
            paint.reset();
            paint.setFilterBitmap(true);

            // The rect is built from two mapped corners, so its size is the difference of rounded
            // positions, not a rounded size.
            final Rect gaijiRect = new Rect(drawParams.getDrawPositionX(gaijiInfo.getPosX()),
                    drawParams.getDrawPositionY(gaijiInfo.getPosY()),
                    drawParams.getDrawPositionX(gaijiInfo.getPosX() + gaijiInfo.getWidth()),
                    drawParams.getDrawPositionY(gaijiInfo.getPosY() + gaijiInfo.getHeight()));

            // A gaiji can collapse to zero pixels at small scaling factors; there would be nothing
            // to draw, and the scaling code below would get a zero size.
            if (gaijiRect.width() == 0) {
                return;
            }
            if (gaijiRect.height() == 0) {
                return;
            }

            // Drops rects lying fully outside the canvas; a rect whose right or bottom is exactly
            // 0 still passes.
            if (gaijiRect.left >= width || gaijiRect.top >= height ||
                    gaijiRect.right < 0 || gaijiRect.bottom < 0) {
                return;
            }

            byte[] imgBuffer = null;
            if (drawCallback != null) {
                imgBuffer = drawCallback.getGaijiByteArray(gaijiInfo);
            }

            Bitmap gaijiBitmap = null;
            if (imgBuffer != null) {
                final BitmapFactory.Options gaijiOpt = new BitmapFactory.Options();
                gaijiOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                gaijiOpt.inSampleSize = 1;

                // Tries sample sizes 1, 2 and 4, at most three decodes, and stops at the first
                // bitmap; if the decode at 4 also fails, gaijiBitmap stays null and nothing is
                // drawn.
                while (true) {
                    gaijiBitmap = BitmapUtils.decodeByteArray(imgBuffer, 0, imgBuffer.length, gaijiOpt);
                    if (gaijiBitmap != null || gaijiOpt.inSampleSize >= 4) {
                        break;
                    } else {
                        gaijiOpt.inSampleSize *= 2;
                    }
                }
            }

            if (gaijiBitmap != null) {
                // Pre-scales only when the bitmap is larger than the target in both dimensions;
                // otherwise drawBitmap's source-to-destination mapping does the scaling. If
                // scaling returns null, the original bitmap is kept.
                if (gaijiBitmap.getWidth() > gaijiRect.width() && gaijiBitmap.getHeight() > gaijiRect.height()) {
                    Bitmap scaledBitmap = BitmapUtils.createScaledBitmap(gaijiBitmap, gaijiRect.width(), gaijiRect.height());
                    if (scaledBitmap != null) {
                        gaijiBitmap.recycle();
                        gaijiBitmap = scaledBitmap;
                    }
                }
                Rect bitmapRect = new Rect(0, 0, gaijiBitmap.getWidth(), gaijiBitmap.getHeight());

                // A range color from the caller comes first. Otherwise non-honto mode uses the
                // anchor color, and honto mode uses it only for a positive anchor ID, leaving 0,
                // which adds nothing in the matrix below.
                int uniformColorValue = 0;
                if (uniformColor != null) {
                    uniformColorValue = uniformColor;
                } else if (!honto) {
                    uniformColorValue = gaijiInfo.getColorByAnchorID();
                } else {
                    if (gaijiInfo.getAnchorID() > 0) {
                        uniformColorValue = gaijiInfo.getColorByAnchorID();
                    }
                }

                // Adds the color's R, G and B to the matching channels and keeps alpha, so black
                // glyph pixels take on that color. Example: a black pixel with 0x3366CC becomes
                // (0x33, 0x66, 0xCC), while white stays white because results are clamped at 255.
                final ColorMatrix cm = new ColorMatrix(new float[] {
                        1, 0, 0, 0, (uniformColorValue >> 16) & 0xFF,
                        0, 1, 0, 0, (uniformColorValue >> 8) & 0xFF,
                        0, 0, 1, 0, (uniformColorValue >> 0) & 0xFF,
                        0, 0, 0, 1, 0
                });

                // postConcat applies the inversion after the tint, so a tinted channel of 0x33
                // ends as 0xCC.
                if (invert) {
                    cm.postConcat(NEGA_MATRIX);
                }
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                canvas.drawBitmap(gaijiBitmap, bitmapRect, gaijiRect, paint);
                // The decoded bitmap is not cached, so each draw decodes the bytes again.
                gaijiBitmap.recycle();
            }
        }
    }

    private static boolean drawImage(Canvas canvas, SheetImgInfo imgInfo, int bodyWidth, int bodyHeight,
            boolean useDoublePage, SheetDrawParams drawSetting, SheetDrawCallback drawCallback) {
        final int inflateFlags = 0;

        byte[] imageBytes = null;
        if (drawCallback != null) {
            imageBytes = drawCallback.getImageByteArray(imgInfo, inflateFlags);
        }

        if (imageBytes == null) {
            return false;
        }

        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the layout
        // needs those sizes before the full decode.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapUtils.decodeByteArray(imageBytes, 0, imageBytes.length, bitmapOptions);

        // The stored rect was computed with the body size and page mode of the first call; later
        // calls with other values reuse it unchanged.
        Rect drawArea = imgInfo.getDrawRect();
        if (drawArea == null) {
            drawArea = calculateSheetImageDrawRect(imgInfo, bodyWidth, bodyHeight,
                    useDoublePage, bitmapOptions.outWidth, bitmapOptions.outHeight);
            imgInfo.setDrawRect(drawArea);
        }

        final Rect rect = new Rect(drawSetting.getDrawPositionX(drawArea.left),
                drawSetting.getDrawPositionY(drawArea.top),
                drawSetting.getDrawPositionX(drawArea.right),
                drawSetting.getDrawPositionY(drawArea.bottom));

        if (rect.left >= drawSetting.width || rect.top >= drawSetting.height ||
                rect.right < 0 || rect.bottom < 0) {
            return true;
        }

        bitmapOptions.inJustDecodeBounds = false;
        final int orgWidth = bitmapOptions.outWidth;
        final int orgHeight = bitmapOptions.outHeight;
        // The sample size comes from the original size against the body size and is doubled under
        // low memory, so fewer pixels are decoded.
        bitmapOptions.inSampleSize = BitmapUtils.getBitmapSampleSize(orgWidth, orgHeight, bodyWidth, bodyHeight);
        if (BitmapUtils.isLowMemory()) {
            bitmapOptions.inSampleSize = bitmapOptions.inSampleSize * 2;
        }

        Bitmap bitmap = null;
        // Up to eight decodes, doubling the sample size after each failure; example, a start of 2
        // tries 2, 4, 8 and on up to 256.
        for (int retry = 0; retry < 8; retry++) {
            bitmap = BitmapUtils.decodeByteArray(imageBytes, 0, imageBytes.length, bitmapOptions);
            if (bitmap != null) {
                break;
            }
            bitmapOptions.inSampleSize *= 2;
        }

        if (bitmap == null) {
            return false;
        }

        Rect image = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Drawing is clipped to the page or the image's own area so that cover-fitted images
        // (negative offsets from calculateSheetImageDrawRect) do not spill outside; with no clip
        // rect the whole body is used.
        Rect drawRect = getSheetImageClipRect(imgInfo, bodyWidth, bodyHeight, useDoublePage);
        if (drawRect == null) {
            drawRect = new Rect(0, 0, bodyWidth, bodyHeight);
        }
        drawRect.set(
                drawSetting.getDrawPositionX(drawRect.left),
                drawSetting.getDrawPositionY(drawRect.top),
                drawSetting.getDrawPositionX(drawRect.right),
                drawSetting.getDrawPositionY(drawRect.bottom)
                );

        // save and restore scope the clip to this image; restore runs after recycle, which is fine
        // because the clip does not refer to the bitmap.
        canvas.save();
        canvas.clipRect(drawRect);
        synchronized (paint) {
            paint.reset();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, image, rect, paint);
        }
        bitmap.recycle();
        canvas.restore();

        return true;
    }

    /**
     * Draws the poster fitted inside the video area. Like drawImage, it returns false only for
     * missing bytes or failed decodes, and true, drawing nothing, for culled or empty areas, so
     * the caller's black placeholder appears only in the first case.
     */
    private static boolean drawVideoPoster(Canvas canvas, SheetVideoInfo videoInfo, int bodyWidth,
            boolean useDoublePage, SheetDrawParams drawParams, SheetDrawCallback drawCallback) {
        byte[] posterBytes = null;
        if (drawCallback != null) {
            posterBytes = drawCallback.getVideoPosterByteArray(videoInfo);
        }

        if (posterBytes == null) {
            return false;
        }

        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapUtils.decodeByteArray(posterBytes, 0, posterBytes.length, bitmapOptions);

        int vx = drawParams.getDrawPositionX(videoInfo.getPosX());
        final int vy = drawParams.getDrawPositionY(videoInfo.getPosY());
        final int vw = drawParams.getDrawSize(videoInfo.getWidth());
        final int vh = drawParams.getDrawSize(videoInfo.getHeight());
        // On a double-page sheet a video at spread position 1 is centered across bodyWidth, and
        // this value replaces the mapped x; example, bodyWidth 1000 and vw 400 give vx = 300.
        if (useDoublePage && videoInfo.getSpreadPos() == 1) {
            vx = (bodyWidth - vw) / 2;
        }

        // Non-positive sizes are also rejected, which keeps the fit scale below from dividing by a
        // zero target.
        if (vx >= drawParams.width || vy >= drawParams.height || vx + vw < 0 || vy + vh < 0
                || vw <= 0 || vh <= 0) {
            return true;
        }

        bitmapOptions.inJustDecodeBounds = false;
        // The sample size is chosen against the video area rather than the body, since the poster
        // never needs more pixels than the area shows.
        bitmapOptions.inSampleSize = BitmapUtils.getBitmapSampleSize(bitmapOptions.outWidth, bitmapOptions.outHeight,
                vw, vh);
        if (BitmapUtils.isLowMemory()) {
            bitmapOptions.inSampleSize *= 2;
        }

        Bitmap bitmap = null;
        for (int retry = 0; retry < 8; retry++) {
            bitmap = BitmapUtils.decodeByteArray(posterBytes, 0, posterBytes.length, bitmapOptions);
            if (bitmap != null) {
                break;
            }
            bitmapOptions.inSampleSize *= 2;
        }

        if (bitmap == null) {
            return false;
        }

        // Fit the poster into the video area, keeping its aspect ratio and centering it.
        final Rect image = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Example: an 800x600 poster in a 400x400 area gives scale min(0.5, 0.667) = 0.5, so
        // 400x300, placed at top vy + 200 - 150 = vy + 50.
        final float scale = Math.min((float) vw / image.width(), (float) vh / image.height());
        final int scaledWidth = Math.round(image.width() * scale);
        final int scaledHeight = Math.round(scale * image.height());
        final int left = vx + vw / 2 - scaledWidth / 2;
        final int top = vy + vh / 2 - scaledHeight / 2;
        final Rect drawRect = new Rect(left, top, scaledWidth + left, scaledHeight + top);

        synchronized (paint) {
            paint.reset();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, image, drawRect, paint);
        }
        bitmap.recycle();

        return true;
    }

    /**
     * Sorts each image into mode 2 (linetext 2), mode 1 (viewmode 2 with align 0) or mode 0, and
     * draws those whose getViewmode equals the lineText argument and whose mode equals viewMode.
     * Example: an image with linetext 2 and viewmode 1 is mode 2 and is drawn only by the
     * background call with (1, 2). Failed images fall back to drawAlternateImage.
     */
    private static void drawImagesByMode(Canvas canvas, SheetInfo sheetInfo, int width, int height,
            int lineText, int viewMode, SheetDrawParams sheetDrawSetting, SheetDrawCallback sheetDrawCallback) {
        final int imgCount = sheetInfo.getImgCount();
        for (int i = 0; i < imgCount; i++) {
            final SheetImgInfo imgInfo = sheetInfo.getImgInfo(i);
            int mode;
            // linetext is tested first, so a linetext-2 image is mode 2 whatever its viewmode and
            // align.
            if (imgInfo.getLinetext() == 2) {
                mode = 2;
            } else if ((imgInfo.getViewmode() == 2) && (imgInfo.getAlign() == 0)) {
                mode = 1;
            } else {
                mode = 0;
            }
            if (imgInfo.getViewmode() == lineText && mode == viewMode) {
                if (!drawImage(canvas, imgInfo, width, height, sheetInfo.isMihiraki(), sheetDrawSetting, sheetDrawCallback)) {
                    if (sheetDrawCallback != null) {
                        sheetDrawCallback.drawAlternateImage(canvas, imgInfo.getImgRect(), sheetDrawSetting);
                    }
                }
            }
        }
    }

    /**
     * Tries the Canvas overload that draws straight from an int array with alpha; if the runtime
     * lacks it, the NoSuchMethodError sets a static flag, and from then on the pixels are copied
     * into a reusable ARGB_8888 bitmap and drawn from there. The caller must hold the paint lock,
     * since the fallback bitmap and scratch rects are shared.
     */
    private static void drawPixelBuffer(Canvas canvas, int[] pixels, int stride, int width, int height, Paint paint) {
        if (!nativeDrawUnsupported) {
            try {
                canvas.drawBitmap(pixels, 0, stride, 0, 0, width, height, true, paint);
            } catch (NoSuchMethodError e) {
                nativeDrawUnsupported = true;
            }
        }

        if (nativeDrawUnsupported) {
            // A bitmap too small is first reconfigured in place; if that fails, it is recycled and
            // a new one is allocated below. A larger bitmap is kept, and only its top-left width
            // by height area is filled and drawn.
            if (fallbackBitmap != null) {
                if (fallbackBitmap.getWidth() < width || fallbackBitmap.getHeight() < height) {
                    if (!reconfigureBitmap(fallbackBitmap, width, height, Bitmap.Config.ARGB_8888)) {
                        fallbackBitmap.recycle();
                        fallbackBitmap = null;
                    }
                }
            }
            if (fallbackBitmap == null) {
                fallbackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            // Only the top-left area is rewritten; the source rect limits the draw to it, so
            // leftover pixels from a larger earlier frame stay out of view.
            fallbackBitmap.setPixels(pixels, 0, stride, 0, 0, width, height);
            tmpRect.set(0, 0, width, height);
            tmpRectF.set(0, 0, width + 0, height + 0);
            canvas.drawBitmap(fallbackBitmap, tmpRect, tmpRectF, paint);
        }
    }

    /**
     * Returns false below API 19, where Bitmap.reconfigure does not exist, or when it throws
     * IllegalArgumentException, as it does when the new size needs more memory than the bitmap
     * already holds.
     */
    @TargetApi(19)
    private static boolean reconfigureBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        boolean reconfigured = false;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                bitmap.reconfigure(width, height, config);
                reconfigured = true;
            } catch (IllegalArgumentException e) {
            }
        }
        return reconfigured;
    }

    /**
     * Set once on the first NoSuchMethodError and not cleared, so the direct-draw attempt is made
     * only until it first fails.
     */
    private static boolean nativeDrawUnsupported = false;

    /**
     * Reused across calls and only touched under the paint lock; its size can be larger than the
     * current frame.
     */
    private static Bitmap fallbackBitmap = null;

    /**
     * Strokes the flagged edges and any corner with two positive radii clockwise: top, top-right
     * arc, right, bottom-right arc, bottom, bottom-left arc, left, top-left arc. A positive
     * edgeOffset moves every segment and arc outward and a negative one inward, which lets the
     * double style draw the border twice. Corner arcs depend only on the radii, not on the edge
     * flags.
     */
    private static void drawBorderEdges(Canvas canvas, float lineWidth, Rect rect, int[] cornerRadii, int edgeFlags, float edgeOffset,
            float[] pathEffectIntervals, boolean usePathEffectOnCurvedEdges, Paint paint) {

        float posOffset = 0.0f;
        // With pixel snapping, an odd integer width such as 3 moves lines half a pixel so the
        // stroke covers whole pixels instead of blurring over two.
        if (usePathEffectOnCurvedEdges && (int) lineWidth % 2 == 1) {
            posOffset = 0.5f;
        }

        float halfLineWidthRound = 0;
        float halfLineWidthRoundRev = 0;
        // With snapping, the integer width is split into a floor half and the rest (3 gives 1 and
        // 2); without it, both are w / 2. These lengths extend straight edges past square corners
        // so that adjoining strokes overlap and fill the corner.
        if (usePathEffectOnCurvedEdges) {
            halfLineWidthRound = (int) lineWidth / 2;
            halfLineWidthRoundRev = (int) lineWidth - (int) lineWidth / 2;
        } else {
            halfLineWidthRound = lineWidth / 2;
            halfLineWidthRoundRev = lineWidth / 2;
        }

        // One full dash period (on plus off); null means a solid border.
        Float splineIntervalLength = null;
        if (pathEffectIntervals != null) {
            splineIntervalLength = pathEffectIntervals[0] + pathEffectIntervals[1];
        }
        // Dash phase carried over from one edge to the next.
        float lineLength = 0.0f;

        if (hasTopBorder(edgeFlags)) {
            float s = rect.left;
            float t = rect.top + posOffset;
            float u = rect.right;
            float v = rect.top + posOffset;

            if (hasLeftBorder(edgeFlags)) {
                // With a left edge, the top line starts after the left-top radius when that corner
                // is rounded, and otherwise reaches back half a width plus the offset to cover the
                // square corner.
                s += cornerRadii[0] > 0 ? cornerRadii[0] : -halfLineWidthRound - edgeOffset;
            }
            if (hasRightBorder(edgeFlags)) {
                u += (cornerRadii[2] > 0 ? -cornerRadii[2] : halfLineWidthRoundRev + edgeOffset);
            }

            t = t + (-edgeOffset);
            v = v + (-edgeOffset);
            // The top edge starts at phase 0; what remains after whole periods becomes the phase
            // of the next piece. Example: period 4 and a 10-pixel edge leave 10 - 4 - 4 = 2, so
            // the next arc begins 2 pixels into a period and the dashes run on without a jump.
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, 0.0f));
                lineLength = 0.0f + Math.abs(u - s);
                while (lineLength > splineIntervalLength) {
                    lineLength -= splineIntervalLength;
                }
            }
            canvas.drawLine(s, t, u, v, paint);
        }

        // Android measures angles clockwise from three o'clock, so start 270 and sweep 90 trace
        // the top-right corner from the top edge down to the right edge; a quarter of the ellipse
        // perimeter advances the dash phase.
        if (cornerRadii[2] > 0 && cornerRadii[3] > 0) {
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, lineLength));
                lineLength = arcLength(cornerRadii[2], cornerRadii[3]) / 4.0f + lineLength;
                while (lineLength > splineIntervalLength) {
                    lineLength -= splineIntervalLength;
                }
            }
            tmpRectF.set(rect.right - (cornerRadii[2] * 2) - posOffset - edgeOffset,
                    rect.top + posOffset - edgeOffset,
                    rect.right + posOffset + edgeOffset,
                    rect.top + (cornerRadii[3] * 2) - posOffset + edgeOffset);
            canvas.drawArc(tmpRectF,
                    270f, 90f, false, paint);
        }

        // The right edge runs top to bottom, keeping the clockwise order the carried dash phase
        // relies on.
        if (hasRightBorder(edgeFlags)) {
            float s = rect.right + posOffset;
            float t = rect.top;
            float u = rect.right + posOffset;
            float v = rect.bottom;

            if (hasTopBorder(edgeFlags)) {
                t += cornerRadii[3] > 0 ? cornerRadii[3] : -halfLineWidthRound - edgeOffset;
            }
            if (hasBottomBorder(edgeFlags)) {
                v += (cornerRadii[7] > 0 ? -cornerRadii[7] : halfLineWidthRoundRev + edgeOffset);
            }

            s = s + edgeOffset;
            u = u + edgeOffset;
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, lineLength));
                lineLength = Math.abs(v - t) + lineLength;
                while (lineLength > splineIntervalLength) {
                    lineLength -= splineIntervalLength;
                }
            }
            canvas.drawLine(s, t, u, v, paint);
        }

        if (cornerRadii[6] > 0 && cornerRadii[7] > 0) {
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, lineLength));
                lineLength = arcLength(cornerRadii[6], cornerRadii[7]) / 4.0f + lineLength;
                while (lineLength > splineIntervalLength) {
                    lineLength -= splineIntervalLength;
                }
            }
            tmpRectF.set(rect.right - (cornerRadii[6] * 2) - posOffset - edgeOffset,
                    rect.bottom - (cornerRadii[7] * 2) - posOffset - edgeOffset,
                    rect.right + posOffset + edgeOffset,
                    rect.bottom + posOffset + edgeOffset);
            canvas.drawArc(tmpRectF,
                    0f, 90f, false, paint);
        }

        // The bottom edge runs right to left, continuing the clockwise path.
        if (hasBottomBorder(edgeFlags)) {
            float s = rect.right;
            float t = rect.bottom + posOffset;
            float u = rect.left;
            float v = rect.bottom + posOffset;

            if (hasRightBorder(edgeFlags)) {
                s += cornerRadii[6] > 0 ? -cornerRadii[6] : (halfLineWidthRoundRev + edgeOffset);
            }
            if (hasLeftBorder(edgeFlags)) {
                u += (cornerRadii[4] > 0 ? cornerRadii[4] : -halfLineWidthRound - edgeOffset);
            }

            t = t + edgeOffset;
            v = v + edgeOffset;
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, lineLength));
                lineLength = Math.abs(u - s) + lineLength;
                while (lineLength > splineIntervalLength) {
                    lineLength -= splineIntervalLength;
                }
            }
            canvas.drawLine(s, t, u, v, paint);
        }

        // The bottom-left arc starts at 90 degrees, the bottom, and sweeps to 180, the left.
        if (cornerRadii[4] > 0 && cornerRadii[5] > 0) {
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, lineLength));
                lineLength = arcLength(cornerRadii[4], cornerRadii[5]) / 4.0f + lineLength;
                while (lineLength > splineIntervalLength) {
                    lineLength -= splineIntervalLength;
                }
            }
            tmpRectF.set(rect.left + posOffset - edgeOffset,
                    rect.bottom - (cornerRadii[5] * 2) - posOffset - edgeOffset,
                    rect.left + (cornerRadii[4] * 2) - posOffset + edgeOffset,
                    rect.bottom + posOffset + edgeOffset);
            canvas.drawArc(tmpRectF,
                    90f, 90f, false, paint);
        }

        // The left edge runs bottom to top, closing the loop toward the top-left arc.
        if (hasLeftBorder(edgeFlags)) {
            float s = rect.left + posOffset;
            float t = rect.bottom;
            float u = rect.left + posOffset;
            float v = rect.top;

            if (hasBottomBorder(edgeFlags)) {
                t += cornerRadii[5] > 0 ? -cornerRadii[5] : halfLineWidthRoundRev + edgeOffset;
            }
            if (hasTopBorder(edgeFlags)) {
                v += (cornerRadii[1] > 0 ? cornerRadii[1] : -halfLineWidthRound - edgeOffset);
            }

            s = -edgeOffset + s;
            u = u + (-edgeOffset);
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, lineLength));
                lineLength = Math.abs(v - t) + lineLength;
                while (lineLength > splineIntervalLength) {
                    lineLength -= splineIntervalLength;
                }
            }
            canvas.drawLine(s, t, u, v, paint);
        }

        // The top-left arc sweeps from 180 to 270 degrees, ending where the top edge began.
        if (cornerRadii[0] > 0 && cornerRadii[1] > 0) {
            if (splineIntervalLength != null) {
                paint.setPathEffect(new DashPathEffect(pathEffectIntervals, lineLength));
                float remaining = arcLength(cornerRadii[0], cornerRadii[1]) / 4.0f + lineLength;
                while (remaining > splineIntervalLength) {
                    remaining -= splineIntervalLength;
                }
            }
            tmpRectF.set(rect.left + posOffset - edgeOffset,
                    rect.top + posOffset - edgeOffset,
                    rect.left + (cornerRadii[0] * 2) - posOffset + edgeOffset,
                    rect.top + (cornerRadii[1] * 2) - posOffset + edgeOffset);
            canvas.drawArc(tmpRectF,
                    180f, 90f, false, paint);
        }
    }

    /**
     * Draws one sheet line as opaque solid (default), double (style 2), dashed (3) or dotted (4)
     * strokes. A line with equal x values counts as vertical before the y test, so a zero-length
     * line is treated as vertical. Inverting flips the RGB bits.
     */
    private static void drawLineInfo(Canvas canvas, SheetLineInfo lineInfo, boolean invert, SheetDrawParams drawParams) {
        synchronized (paint) {
            paint.reset();
            paint.setAntiAlias(true);

            if (invert) {
                paint.setColor(0xFF000000 | (lineInfo.getLineColor() ^ 0xFFFFFF));
            } else {
                paint.setColor(0xFF000000 | lineInfo.getLineColor());
            }

            float s, t, u, v;
            boolean hlineValid = false;
            boolean vlineValid = false;
            if (lineInfo.getStartPosX() == lineInfo.getEndPosX()) {
                vlineValid = true;
            } else if (lineInfo.getStartPosY() == lineInfo.getEndPosY()) {
                hlineValid = true;
            }
            s = drawParams.getDrawPositionX(lineInfo.getStartPosX());
            t = drawParams.getDrawPositionY(lineInfo.getStartPosY());
            u = drawParams.getDrawPositionX(lineInfo.getEndPosX());
            v = drawParams.getDrawPositionY(lineInfo.getEndPosY());

            // Scaled widths that round to 0 still draw one pixel.
            int drawLineWidth = drawParams.getDrawSize(lineInfo.getLineWidth());
            if (drawLineWidth <= 0) {
                drawLineWidth = 1;
            }
            // The deltas are taken before the pixel shifts below, so those shifts never change the
            // line's direction or length.
            final int dx = (int) u - (int) s;
            final int dy = (int) v - (int) t;

            // The direction comes from the integer deltas. (unitX, unitY) runs along the line, and
            // the double style below uses (-unitY, unitX) as its sideways offset.
            final float angle = (float) Math.atan2(dy, dx);
            final float unitX = (float) Math.cos(angle);
            final float unitY = (float) Math.sin(angle);

            // When scaling widens a line with an odd source width, the line moves one pixel along
            // its normal; example, width 3 at factor 2 becomes 6, and a vertical line moves right
            // by 1.
            if (drawLineWidth > lineInfo.getLineWidth()) {
                if ((lineInfo.getLineWidth() % 2) == 1) {
                    if (vlineValid) {
                        s += 1;
                        u += 1;
                    } else if (hlineValid) {
                        t += 1;
                        v += 1;
                    }
                }
            }

            // Shift odd-width vertical and horizontal lines by half a pixel so they stay crisp.
            if (lineInfo.getLineStyle() == 2) {
                // For double lines the test uses the one-third stroke; example, width 9 gives
                // strokes of 3, which is odd and shifts, while width 2 gives 0 and also shifts.
                int segmentLen = drawLineWidth / 3;
                if (segmentLen <= 0 || (segmentLen % 2) == 1) {
                    if (vlineValid) {
                        u += 0.5;
                        s += 0.5;
                    } else if (hlineValid) {
                        t += 0.5;
                        v += 0.5;
                    }
                }
            } else {
                if ((drawLineWidth % 2) == 1) {
                    if (vlineValid) {
                        u += 0.5;
                        s += 0.5;
                    } else if (hlineValid) {
                        v += 0.5;
                        t += 0.5;
                    }
                }
            }
            switch (lineInfo.getLineStyle()) {
                case 2: {
                    // Two strokes of width w / 3 are moved apart sideways so their outer edges
                    // span about w. Example: w 9 and segment 3 put the first stroke 4 - 1 = 3 to
                    // one side and the second 5 - 2 = 3 to the other, so width-3 strokes at -3 and
                    // +3 cover -4.5 to 4.5.
                    paint.setStrokeWidth(drawLineWidth / 3.0f);
                    int segmentLen = drawLineWidth / 3;
                    if (segmentLen <= 0) {
                        segmentLen = 1;
                    }
                    canvas.drawLine(
                            s + ((drawLineWidth / 2) - (segmentLen / 2)) * unitY,
                            t - ((drawLineWidth / 2) - (segmentLen / 2)) * unitX,
                            u + ((drawLineWidth / 2) - (segmentLen / 2)) * unitY,
                            v - ((drawLineWidth / 2) - (segmentLen / 2)) * unitX,
                            paint);
                    canvas.drawLine(
                            s - ((drawLineWidth - (drawLineWidth / 2)) - (segmentLen - (segmentLen / 2))) * unitY,
                            t + ((drawLineWidth - (drawLineWidth / 2)) - (segmentLen - (segmentLen / 2))) * unitX,
                            u - ((drawLineWidth - (drawLineWidth / 2)) - (segmentLen - (segmentLen / 2))) * unitY,
                            v + ((drawLineWidth - (drawLineWidth / 2)) - (segmentLen - (segmentLen / 2))) * unitX,
                            paint);
                    break;
                }

                case 3: {
                    paint.setStrokeWidth(drawLineWidth);
                    // Dashes are 3w long and start every 4w from the start point, with the last
                    // cut at the truncated length. Example: w 2 and length 20 give dashes 0-6,
                    // 8-14 and 16-20; a zero length draws nothing.
                    int len = (int) Math.sqrt((float) (dx * dx + dy * dy));
                    for (int i = 0; i < len; i += drawLineWidth * 4) {
                        int end = Math.min(Math.round(drawLineWidth * 3.0f) + i, len);
                        canvas.drawLine(s + i * unitX, t + i * unitY,
                                s + end * unitX, t + end * unitY,
                                paint);
                    }
                    break;
                }

                case 4: {
                    paint.setStrokeWidth(drawLineWidth);
                    int len = (int) Math.sqrt((float) (dx * dx + dy * dy));
                    // Dots are w long with w gaps; example, w 2 and length 7 give 0-2 and 4-6,
                    // then the loop ends at i = 8.
                    for (int i = 0; i < len; i += drawLineWidth * 2) {
                        int end = Math.min(Math.round(drawLineWidth * 1.0f) + i, len);
                        canvas.drawLine(s + i * unitX, t + i * unitY,
                                s + end * unitX, t + end * unitY,
                                paint);
                    }
                    break;
                }

                default:
                    paint.setStrokeWidth(drawLineWidth);
                    canvas.drawLine(s, t, u, v, paint);
                    break;
            }
        }
    }

    /**
     * Strokes a rectangle border whose rectType acts as the edge flags for drawBorderEdges (1
     * left, 2 top, 4 right, 8 bottom), with per-corner radii scaled and clamped to the pixel rect.
     * Style 2 draws a double border, 3 dashes of 3w on and w off, 4 dots of w on and w off, and
     * any other style a solid line.
     */
    private static void drawRectInfo(Canvas canvas, SheetRectInfo rectInfo, boolean invert, SheetDrawParams drawParams) {
        synchronized (paint) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);

            if (invert) {
                paint.setColor(0xFF000000 | (rectInfo.getLineColor() ^ 0xFFFFFF));
            } else {
                paint.setColor(0xFF000000 | rectInfo.getLineColor());
            }
            int drawLineWidth = drawParams.getDrawSize(rectInfo.getLineWidth());
            if (drawLineWidth <= 0) {
                drawLineWidth = 1;
            }
            final int rectLineStyle = rectInfo.getLineStyle();
            final int rectType = rectInfo.getRectType();
            switch (rectLineStyle) {
                case 2:
                    // Double borders use one-third strokes; every other style strokes the full
                    // width.
                    paint.setStrokeWidth(drawLineWidth / 3.0f);
                    break;
                default:
                    paint.setStrokeWidth(drawLineWidth);
                    break;
            }

            tmpRect.set(drawParams.getDrawPositionX(rectInfo.getLeft()),
                    drawParams.getDrawPositionY(rectInfo.getTop()),
                    drawParams.getDrawPositionX(rectInfo.getRight()),
                    drawParams.getDrawPositionY(rectInfo.getBottom()));

            final int[] cr = cornerRadii;
            cr[0] = drawParams.getDrawSize(rectInfo.getRadiusLeftTopX());
            cr[1] = drawParams.getDrawSize(rectInfo.getRadiusLeftTopY());
            cr[2] = drawParams.getDrawSize(rectInfo.getRadiusRightTopX());
            cr[3] = drawParams.getDrawSize(rectInfo.getRadiusRightTopY());
            cr[4] = drawParams.getDrawSize(rectInfo.getRadiusLeftBottomX());
            cr[5] = drawParams.getDrawSize(rectInfo.getRadiusLeftBottomY());
            cr[6] = drawParams.getDrawSize(rectInfo.getRadiusRightBottomX());
            cr[7] = drawParams.getDrawSize(rectInfo.getRadiusRightBottomY());

            clampCornerRadii(cr, tmpRect.width(), tmpRect.height());

            switch (rectLineStyle) {
                case 2:
                    // The inner and outer passes at -w/3 and +w/3 with w/3 strokes span w in all;
                    // example, w 9 puts 3-pixel strokes at -3 and +3, covering 9. Snapping is off
                    // because the thirds are fractional.
                    drawBorderEdges(canvas, drawLineWidth / 3.0f, tmpRect,
                            cr, rectType, -drawLineWidth / 3.0f,
                            null, false, paint);
                    drawBorderEdges(canvas, drawLineWidth / 3.0f, tmpRect,
                            cr, rectType, drawLineWidth / 3.0f,
                            null, false, paint);
                    break;

                case 3:
                    dashIntervals[0] = drawLineWidth * 3.0f;
                    dashIntervals[1] = drawLineWidth;
                    drawBorderEdges(canvas, drawLineWidth, tmpRect,
                            cr, rectType, 0.0f,
                            dashIntervals, true, paint);
                    break;

                case 4:
                    dashIntervals[0] = drawLineWidth;
                    dashIntervals[1] = drawLineWidth;
                    drawBorderEdges(canvas, drawLineWidth, tmpRect,
                            cr, rectType, 0.0f,
                            dashIntervals, true, paint);
                    break;

                default:
                    drawBorderEdges(canvas, drawLineWidth, tmpRect,
                            cr, rectType, 0.0f,
                            null, true, paint);
                    break;
            }
        }
    }

    /**
     * layer is compared with each rectangle's draw order: 1 is drawn in the background pass, 0 in
     * the foreground pass.
     */
    private static void drawRects(Canvas canvas, SheetInfo sheetInfo, int layer, boolean invert, SheetDrawParams drawParams) {
        final int rectCount = sheetInfo.getRectCount();
        for (int i = 0; i < rectCount; i++) {
            final SheetRectInfo rectInfo = sheetInfo.getRectInfo(i);
            if (rectInfo.getDrawOrder() == layer) {
                drawRectInfo(canvas, rectInfo, invert, drawParams);
            }
        }
    }

    /**
     * Works out where an image goes in sheet coordinates. Without imgInfo the defaults are fit
     * mode 2, fitLarge 1, view position 0 and the whole body as area. The nested switch calls
     * imgInfo only when useDoublePage is still set, which needs a non-zero view position and so a
     * non-null imgInfo.
     */
    public static Rect calculateSheetImageDrawRect(SheetImgInfo imgInfo, int bodyWidth, int bodyHeight,
            boolean useDoublePage, int imageWidth, int imageHeight) {
        int fitMode = 2;
        int fitLarge = 1;
        int viewPosition = 0;
        final Rect area = new Rect(0, 0, bodyWidth, bodyHeight);
        if (imgInfo != null) {
            fitMode = imgInfo.getFitmode();
            fitLarge = imgInfo.getbFitLarge();
            viewPosition = imgInfo.getViewPosition();
            area.set(imgInfo.getImgRect());
        }
        // View position 0 means the image is not tied to a page, so double-page layout is turned
        // off for it.
        if (viewPosition == 0) {
            useDoublePage = false;
        }
        if (useDoublePage) {
            // In double-page layout the image fits one page, half the body width.
            bodyWidth /= 2;
        }

        int pageOffsetX = 0;
        // Fit modes 1 to 3 use the page as the area, dropping the image's own rect; view position
        // 1 puts it on the right page and 3 centers it across the fold. Example: body 1000 in
        // double-page layout gives 500-wide pages, offset 500 for position 1 and 250 for position
        // 3.
        switch (fitMode) {
            case 1:
            case 2:
            case 3:
                area.set(0, 0, bodyWidth, bodyHeight);
                if (useDoublePage) {
                    switch (imgInfo.getViewPosition()) {
                        case 1:
                            pageOffsetX = bodyWidth;
                            break;
                        case 3:
                            pageOffsetX = bodyWidth / 2;
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        // Scale mode: 2 scales to the area's width, 3 to its height.
        int scaleMode = 0;
        // Each ratio is image size over area size, so a value above 1 means the image is larger on
        // that axis.
        final float scaleX = (float) imageWidth / area.width();
        final float scaleY = (float) imageHeight / area.height();
        switch (fitMode) {
            case 0:
            case 1:
            case 4:
                scaleMode = 1;
                break;
            case 2:
            case 5:
            case 7:
                // Fit modes 2, 5 and 7 fit the whole image inside by scaling on the axis with the
                // larger ratio. Example: 2000x1000 into 1000x1000 gives ratios 2 and 1, so mode 2
                // makes it 1000x500 at y = 250. With fitLarge 0, an image smaller on both axes
                // stays at natural size.
                scaleMode = scaleX >= scaleY ? 2 : 3;
                if (fitLarge == 0 && imageWidth < area.width() && imageHeight < area.height()) {
                    scaleMode = 0;
                }
                break;
            case 3:
            case 6:
                // Fit modes 3 and 6 cover the area by scaling on the axis with the smaller ratio,
                // letting the other axis overflow. Example: 2000x1000 into 1000x1000 gives mode 3,
                // 2000x1000 at x = -500, which drawImage's clip crops. With fitLarge 0, an image
                // smaller on either axis stays at natural size.
                scaleMode = scaleX < scaleY ? 2 : 3;
                if (fitLarge == 0 && (imageWidth < area.width() || imageHeight < area.height())) {
                    scaleMode = 0;
                }
                break;
            default:
                break;
        }

        int x;
        int y;
        switch (scaleMode) {
            case 1:
                // Unless fitLarge is 1 or the fit mode is 0, each axis is handled on its own: a
                // smaller size is centered, a larger one is cut to the area, and aspect is not
                // kept. Example: a 200x500 image in a 400x300 area gives x = 100 and a height of
                // 300 at y = 0. Otherwise the image is stretched to fill the area.
                if (fitLarge != 1 && fitMode != 0) {
                    if (imageWidth < area.width()) {
                        x = (area.width() - imageWidth) / 2;
                    } else {
                        imageWidth = area.width();
                        x = 0;
                    }
                    if (imageHeight < area.height()) {
                        y = (area.height() - imageHeight) / 2;
                    } else {
                        imageHeight = area.height();
                        y = 0;
                    }
                } else {
                    imageWidth = area.width();
                    imageHeight = area.height();
                    x = 0;
                    y = 0;
                }
                break;
            case 2:
                imageWidth = area.width();
                // Integer truncation can leave the height one pixel short of the exact ratio.
                imageHeight = (int) (imageHeight / scaleX);
                x = 0;
                y = (area.height() - imageHeight) / 2;
                break;
            case 3:
                imageWidth = (int) (imageWidth / scaleY);
                imageHeight = area.height();
                x = (area.width() - imageWidth) / 2;
                y = 0;
                break;
            default:
                x = (area.width() - imageWidth) / 2;
                y = (area.height() - imageHeight) / 2;
                break;
        }

        // The rect is built at the origin, then moved by the area's origin and the page offset.
        final Rect drawRect = new Rect(0, 0, imageWidth, imageHeight);
        drawRect.offset(pageOffsetX + (x + area.left), y + area.top);
        return drawRect;
    }

    /**
     * Gives the region an image's drawing is clipped to: for fit modes 1 to 3, the whole body or,
     * in double-page layout, one half shifted right by half the body for view position 1 or a
     * quarter for position 3 (body 1000 and position 3 give 250-750); otherwise the image's own
     * position and size. imgInfo must not be null.
     */
    public static Rect getSheetImageClipRect(SheetImgInfo imgInfo, int bodyWidth, int bodyHeight, boolean useDoublePage) {
        Rect rect;
        switch (imgInfo.getFitmode()) {
            case 1:
            case 2:
            case 3:
                if (!useDoublePage) {
                    rect = new Rect(0, 0, bodyWidth, bodyHeight);
                    break;
                }
                rect = new Rect(0, 0, bodyWidth / 2, bodyHeight);
                switch (imgInfo.getViewPosition()) {
                    case 1:
                        rect.offset(bodyWidth / 2, 0);
                        return rect;
                    case 3:
                        rect.offset(bodyWidth / 4, 0);
                        return rect;
                    default:
                        return rect;
                }
            default:
                rect = new Rect(imgInfo.getImgPosX(), imgInfo.getImgPosY(),
                        imgInfo.getImgPosX() + imgInfo.getWidth(),
                        imgInfo.getImgPosY() + imgInfo.getHeight());
                break;
        }
        return rect;
    }

    /**
     * Paints the back layers in order: frame backgrounds, mode-2 images, video posters or black
     * placeholders, draw-order-1 lines, draw-order-1 rectangles, then character backgrounds, each
     * later item over the earlier ones. width and height are the body size handed to image layout.
     */
    public static void drawSheetBackgroundElements(Canvas canvas, SheetInfo sheetInfo, int width, int height,
            boolean invert, SheetDrawParams drawParams, SheetDrawCallback drawCallback) {
        final int frameBgCount = sheetInfo.getFrameBgCount();
        for (int i = 0; i < frameBgCount; i++) {
            final SheetBgInfo frameBgInfo = sheetInfo.getFrameBgInfo(i);
            drawBackgroundFill(canvas, frameBgInfo, invert, drawParams);
        }

        drawImagesByMode(canvas, sheetInfo, width, height,
                1, 2,
                drawParams, drawCallback);

        drawImagesByMode(canvas, sheetInfo, width, height,
                2, 2,
                drawParams, drawCallback);

        final int videoCount = sheetInfo.getVideoCount();
        for (int i = 0; i < videoCount; i++) {
            final SheetVideoInfo videoInfo = sheetInfo.getVideoInfo(i);
            // A poster that was drawn or culled returns true and skips the placeholder; only
            // missing bytes or failed decodes reach the black fill.
            if (drawVideoPoster(canvas, videoInfo, width, sheetInfo.isMihiraki(), drawParams, drawCallback)) {
                continue;
            }

            // The placeholder uses the plain mapped position, without the spread centering
            // drawVideoPoster applies.
            final int vx = drawParams.getDrawPositionX(videoInfo.getPosX());
            final int vy = drawParams.getDrawPositionY(videoInfo.getPosY());
            final int vw = drawParams.getDrawSize(videoInfo.getWidth());
            final int vh = drawParams.getDrawSize(videoInfo.getHeight());
            synchronized (paint) {
                paint.reset();
                paint.setColor(Color.BLACK);
                canvas.drawRect(vx, vy, vx + vw, vy + vh, paint);
            }
        }

        final int lineCount = sheetInfo.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            final SheetLineInfo lineInfo = sheetInfo.getLineInfo(i);
            if (lineInfo.getDrawOrder() == 1) {
                drawLineInfo(canvas, lineInfo, invert, drawParams);
            }
        }

        drawRects(canvas, sheetInfo, 1, invert, drawParams);

        final int charBgCount = sheetInfo.getCharBgCount();
        for (int i = 0; i < charBgCount; i++) {
            final SheetBgInfo charBgInfo = sheetInfo.getCharBgInfo(i);
            drawBackgroundFill(canvas, charBgInfo, invert, drawParams);
        }
    }

    /**
     * Paints the front layers: mode-1 images, gaiji, characters, draw-order-0 lines and
     * rectangles, then mode-0 images on top of everything. Range colors are passed on with
     * drawInsideSpecifiedRange false, so they recolor text without filtering it out.
     */
    public static void drawSheetForegroundElements(Canvas canvas, SheetInfo sheetInfo, int width, int height, RangeColor[] colors,
            boolean invert, SheetDrawParams drawParams, SheetDrawCallback drawCallback) {
        drawImagesByMode(canvas, sheetInfo, width, height,
                1, 1,
                drawParams, drawCallback);
        drawImagesByMode(canvas, sheetInfo, width, height,
                2, 1,
                drawParams, drawCallback);

        drawSheetInfoGaijiImages(canvas, sheetInfo, colors, false, invert, drawParams, drawCallback);
        drawSheetInfoCharacters(canvas, sheetInfo, colors, false, invert, drawParams);

        final int lineCount = sheetInfo.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            final SheetLineInfo lineInfo = sheetInfo.getLineInfo(i);
            if (lineInfo.getDrawOrder() == 0) {
                drawLineInfo(canvas, lineInfo, invert, drawParams);
            }
        }

        drawRects(canvas, sheetInfo, 0, invert, drawParams);

        drawImagesByMode(canvas, sheetInfo, width, height,
                1, 0,
                drawParams, drawCallback);
        drawImagesByMode(canvas, sheetInfo, width, height,
                2, 0,
                drawParams, drawCallback);
    }

    /**
     * captionLineNum is used as the index of the image whose caption is drawn. The order is
     * order-1 caption lines and rectangles, caption character backgrounds, caption gaiji with no
     * range color, the caption pixels from SheetInfo, and finally order-0 caption lines and
     * rectangles over them.
     */
    public static void drawSheetImageCaptionElements(Canvas canvas, SheetInfo sheetInfo, int captionLineNum, int captionTop,
            int sheetDrawWidth, RangeColor[] colors, boolean invert, SheetDrawParams drawParams,
            SheetDrawCallback drawCallback) {
        final SheetImgInfo imgInfo = sheetInfo.getImgInfo(captionLineNum);

        final int capLineCount = imgInfo.getCapLineCount();
        for (int i = 0; i < capLineCount; i++) {
            final SheetLineInfo lineInfo = imgInfo.getCapLineInfo(i);
            int drawOrder = lineInfo.getDrawOrder();
            if (drawOrder == 1) {
                drawLineInfo(canvas, lineInfo, invert, drawParams);
            }
        }

        drawCapRects(canvas, imgInfo, 1, invert, drawParams);

        int capCharBgCount = imgInfo.getCapCharBgCount();
        for (int j = 0; j < capCharBgCount; j++) {
            final SheetBgInfo bgInfo = imgInfo.getCapCharBgInfo(j);
            drawBackgroundFill(canvas, bgInfo, invert, drawParams);
        }

        int capGaijiCount = imgInfo.getCapGaijiCount();
        for (int j = 0; j < capGaijiCount; j++) {
            final SheetGaijiInfo gaijiInfo = imgInfo.getCapGaijiInfo(j);
            drawGaiji(canvas, gaijiInfo, invert, null, drawParams, drawCallback);
        }

        final int width = drawParams.width;
        final int height = drawParams.height;
        // The buffer lock is taken before the paint lock, the same nesting used in
        // drawSheetInfoCharacters; keeping that order stops two threads from each holding one lock
        // while waiting for the other.
        final SharedBuffer vramBuffer = SharedBuffer.getInstance();
        synchronized (vramBuffer) {
            // The buffer holds at least width * height pixels with a row stride of width;
            // getCaptionPixels fills it before it is drawn.
            final int[] pixelBuffer = vramBuffer.getRasterizeBuffer(width * height);
            sheetInfo.getCaptionPixels(pixelBuffer, captionLineNum);
            synchronized (paint) {
                paint.reset();
                if (invert) {
                    paint.setColorFilter(new ColorMatrixColorFilter(NEGA_MATRIX));
                }
                drawPixelBuffer(canvas, pixelBuffer, width, width, height, paint);
            }
        }

        drawCapLines(canvas, imgInfo, invert, drawParams);

        drawCapRects(canvas, imgInfo, 0, invert, drawParams);
    }

    /**
     * Draws text in two passes: if CJK is enabled, characters with fontNo 0 are drawn one by one
     * with drawText, then SheetInfo's rasterized pixels for the whole sheet are drawn over them.
     * With drawInsideSpecifiedRange and non-null colors, the drawText pass keeps only characters
     * inside a range that are not special; the same arguments go to getPixels.
     */
    public static void drawSheetInfoCharacters(Canvas canvas, SheetInfo sheetInfo,
            RangeColor[] colors, boolean drawInsideSpecifiedRange, boolean invert, SheetDrawParams drawParams) {
        final int width = drawParams.width;
        final int height = drawParams.height;
        final int offsetX = drawParams.offsetX;
        final int offsetY = drawParams.offsetY;
        final float scalingFactor = drawParams.scalingFactor;

        final int charCount = sheetInfo.getCharCount();
        if (cjkEnabled) {
            synchronized (paint) {
            for (int i = 0; i < charCount; i++) {
                final SheetCharInfo charInfo = sheetInfo.getCharInfo(i);
                // Surrogate code units cannot be drawn on their own.
                if (charInfo.fontNo == 0 &&
                        (charInfo.charCode < 0xD800 || charInfo.charCode > 0xDFFF)) {
                    // The same rounding as SheetDrawParams.getDrawPositionX and Y, so text lines
                    // up with the other elements.
                    int x = Math.round(charInfo.posX * drawParams.scalingFactor) + drawParams.offsetX;
                    int y = Math.round(charInfo.posY * drawParams.scalingFactor) + drawParams.offsetY;
                    int charSizeW = Math.round(charInfo.getCharSizeW() * drawParams.scalingFactor);
                    int charSizeH = Math.round(charInfo.getCharSizeH() * drawParams.scalingFactor);
                    Math.max(charSizeW, charSizeH);

                    paint.reset();
                    paint.setAntiAlias(true);

                    // Only characters with color type 0 can take link colors; other types use
                    // their stored color.
                    if (charInfo.colorType == 0) {
                        int color = charInfo.color;
                        int fontColorIndex = charInfo.linkType;

                        if (!disableLinkColor) {
                            switch (fontColorIndex) {
                                case 1:
                                case 7: color = linkColor1; break;
                                case 2: color = linkColor2; break;
                                case 3:
                                case 4:
                                case 5:
                                case 6: color = linkColor3; break;
                                default: break;
                            }
                        }

                        // The alpha byte is forced so stored colors draw opaque.
                        paint.setColor(color | 0xff000000);
                    } else {
                        paint.setColor(0xff000000 | charInfo.color);
                    }

                    // Ranges are inclusive on the character's text number and the first match
                    // wins; example, with ranges 0-9 and 5-20, text number 7 takes the first
                    // range's color.
                    if (colors != null) {
                        boolean colorFound = false;
                        if (colors != null) {
                            final int textNo = charInfo.getTextNo();
                            for (int j = 0; j < colors.length; j++) {
                                if (textNo >= colors[j].mStart && textNo <= colors[j].mEnd) {
                                    paint.setColor(colors[j].mColor | 0xFF000000);
                                    colorFound = true;
                                    break;
                                }
                            }
                        }

                        if (drawInsideSpecifiedRange) {
                            if (!colorFound
                                    || charInfo.specialType != 0 || charInfo.specialSubType != 0) {
                                continue;
                            }
                        }
                    }

                    if (invert) {
                        paint.setColorFilter(new ColorMatrixColorFilter(NEGA_MATRIX));
                    }

                    // The text size is the scaled box height, and textScaleX stretches glyphs to
                    // the box width; example, 12 wide by 16 high gives 0.75.
                    paint.setTextSize(charSizeH);
                    float scaleX = (float) charSizeW / charSizeH;
                    paint.setTextScaleX(scaleX);

                    // A fontWeight of 50 or more selects the bold typeface; setPaintTypeface looks
                    // only at that flag.
                    SheetDrawUtils.setPaintTypeface(paint, charInfo.charCode, 0,
                            charInfo.fontWeight, charInfo.hyoukiNoSyotai != 0, charInfo.fontWeight >= 50, false, 0);

                    // With a positive skew, glyph tops lean left. In non-honto mode slant 2 leans
                    // left and other slants lean right; honto mode reverses this and uses a larger
                    // value.
                    if (charInfo.slant != 0) {
                        if (!honto) {
                            if (charInfo.slant == 2) {
                                paint.setTextSkewX(0.17364818f);
                            } else {
                                paint.setTextSkewX(-0.17364818f);
                            }

                        } else {
                            if (charInfo.slant == 2) {
                                paint.setTextSkewX(-0.20791169f);
                            } else {
                                paint.setTextSkewX(0.20791169f);
                            }
                        }
                    }

                    // Rotation is given in tenths of a degree around the character's origin.
                    if (charInfo.rotation != 0) {
                        canvas.save();
                        final Matrix matrix = new Matrix();
                        matrix.postTranslate(-x, -y);
                        matrix.postRotate(-charInfo.rotation / 10.f);
                        matrix.postTranslate(x, y);
                        final Matrix matrix2 = canvas.getMatrix();
                        if (matrix2 != null) {
                            matrix.postConcat(matrix2);
                        }
                        canvas.setMatrix(matrix);
                    }
                    // Each character is drawn as one UTF-16 unit, which is why surrogates were
                    // skipped above.
                    final String str = new String(new char[] {(char) charInfo.charCode});
                    final float tx = x;
                    // y is the top of the character box, and ascent is negative, so subtracting it
                    // puts the baseline that far down; example, ascent -12 puts the baseline at y
                    // + 12.
                    final float ty = y - paint.ascent();
                    canvas.drawText(str, tx, ty, paint);

                    if (charInfo.rotation != 0) {
                        canvas.restore();
                    }
                }
            }
            }
        }

        final SharedBuffer vramBuffer = SharedBuffer.getInstance();
        synchronized (vramBuffer) {
            final int[] pixelBuffer = vramBuffer.getRasterizeBuffer(width * height);
            // The rasterized layer gets the same placement, range colors and filter flag as the
            // drawText pass, so both color text the same way.
            sheetInfo.getPixels(pixelBuffer, width, height, offsetX, offsetY, scalingFactor, colors, drawInsideSpecifiedRange);

            synchronized (paint) {
                paint.reset();
                if (invert) {
                    paint.setColorFilter(new ColorMatrixColorFilter(NEGA_MATRIX));
                }
                drawPixelBuffer(canvas, pixelBuffer, width, width, height, paint);
            }
        }
    }

    /**
     * Draws the sheet's gaiji, tinting any that fall in a color range with that range's color.
     * With drawInsideSpecifiedRange and non-null colors, gaiji outside every range are skipped; a
     * null uniformColor lets drawGaiji use the anchor color instead.
     */
    public static void drawSheetInfoGaijiImages(Canvas canvas, SheetInfo sheetInfo,
            RangeColor[] colors, boolean drawInsideSpecifiedRange, boolean invert, SheetDrawParams drawParams,
            SheetDrawCallback drawCallback) {
        final int gaijiCount = sheetInfo.getGaijiCount();
        for (int i = 0; i < gaijiCount; i++) {
            final SheetGaijiInfo gaijiInfo = sheetInfo.getGaijiInfo(i);

            Integer uniformColor = null;
            if (colors != null) {
                boolean colorFound = false;
                final int textNo = gaijiInfo.getTextNo();
                for (int j = 0; j < colors.length; j++) {
                    if (textNo >= colors[j].mStart && textNo <= colors[j].mEnd) {
                        uniformColor = colors[j].mColor;
                        colorFound = true;
                        break;
                    }
                }

                if (drawInsideSpecifiedRange && !colorFound) {
                    continue;
                }
            }

            drawGaiji(canvas, gaijiInfo, invert, uniformColor, drawParams, drawCallback);
        }
    }

    /**
     * Returns the character's advance width measured at text size 1000, so the result is in
     * thousandths of the text size, rounded; example, an advance of half the size gives 500. When
     * inHyoukiNoSyotai is true it returns 1000 without measuring.
     */
    public static int getPitch(int ch, int cid, int fNo, boolean inHyoukiNoSyotai, boolean inIsBold, boolean inItalic, int gaijiWidth) {
        int w;
        if (inHyoukiNoSyotai) {
            w = 1000;
        } else {
            synchronized (paint) {
            paint.reset();
            paint.setAntiAlias(true);
            final float textSize = 1000f;
            paint.setTextSize(textSize);
            setPaintTypeface(paint, ch, cid, fNo, inHyoukiNoSyotai, inIsBold, inItalic, gaijiWidth);
            float[] widths = new float[1];
            final String str = new String(new char[] { (char) ch });
            paint.getTextWidths(str, 0, 1, widths);
            w = Math.round(widths[0]);
            }
        }
        return w;
    }

    /**
     * Picks the default bold typeface when isBold is true, otherwise the default typeface.
     */
    public static void setPaintTypeface(final Paint paint, final int ch, final int cid, final int fNo, boolean inHyoukiNoSyotai, boolean isBold, boolean isItalic, int inOUF) {
        if (isBold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Turns link-color replacement off or on for later character draws.
     */
    public static void setDisableLinkColor(boolean disable) {
        disableLinkColor = disable;
    }

    /**
     * Switches the gaiji anchor-color rule and the slant direction used in later draws.
     */
    public static void setHonto(boolean enable) {
        honto = enable;
    }

    /**
     * Sets the three colors that replace default-colored characters by linkType; their alpha byte
     * is forced opaque when used.
     */
    public static void setLinkColor(int color1, int color2, int color3) {
        linkColor1 = color1;
        linkColor2 = color2;
        linkColor3 = color3;
    }

    /**
     * Turns on the per-character drawText pass in drawSheetInfoCharacters for all later calls.
     */
    public static void enableCJK() {
        cjkEnabled = true;
    }
}
