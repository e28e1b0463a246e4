/*
 * Draws a rounded scroll bar along the bottom edge, or along the right edge when vertical, whose
 * length and offset come from a visible index range within a total count. Callers set the count
 * with setMaxPosition and the range with setPosition, then call show; the setters do not redraw,
 * and show is what invalidates. Unless alwaysShow is on, show makes the view visible and posts a
 * fade-out animation after the library's medium time, restarting that delay on each call. The view
 * starts invisible.
 */
package jp.co.dalvozo.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;

import jp.co.dalvozo.common.utils.MrswAnimationUtils;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.library.MrswLibraryManager;

/**
 * スクロールインジケータ(縦・横対応)
 */
public class MrswScrollPositionView extends View {
    /**
     * Log用タグ
     */
    private static final String LOG_TAG = MrswScrollPositionView.class.getSimpleName();

    /**
     * These are the bar thickness and its gap from the view edges, used directly as canvas pixels.
     */
    public static final int INDICATOR_WIDTH = 10;
    public static final int INDICATOR_MARGIN = 2;

    private Paint fillPaint;
    private Paint strokePaint;

    private RectF rect;
    private boolean fromLeftTop = true;

    private int position = 0;
    private int endPosition = 0;
    /**
     * This is the index of the last item, one less than the count passed to setMaxPosition; the
     * default of 1 means two items.
     */
    private int lastIndex = 1;
    private boolean vertical = false;

    private boolean alwaysShow = false;

    private AlphaAnimation fadeoutAnimation;

    /**
     * show posts this and the next show cancels it, so the fade starts only once calls have
     * stopped for the medium time.
     */
    private final Runnable fadeoutRunnable = new Runnable() {
        @Override
        public void run() {
            MrswScrollPositionView.this.startAnimation(MrswScrollPositionView.this.fadeoutAnimation);
        }
    };

    /**
     * コンストラクタ.
     * 
     * @param context {@link Context}
     */
    public MrswScrollPositionView(final Context context) {
        super(context);

        this.setDrawingCacheEnabled(true);
        this.setVisibility(View.INVISIBLE);

        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setARGB(0x80, 0x00, 0x00, 0x00);
        this.fillPaint.setAntiAlias(true);

        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setARGB(0x80, 0xff, 0xff, 0xff);
        this.strokePaint.setStrokeWidth(2);
        this.strokePaint.setAntiAlias(true);

        this.fadeoutAnimation = MrswAnimationUtils.createFadeoutAnimation(this,
                MrswLibraryManager.getInstance().TIME_MEDIUM);
    }

    /*
     * (非 Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        int areaLength;
        if (this.vertical) {
            // The margin is taken off both ends, so a 204-pixel-wide view has 200 pixels of track.
            areaLength = this.getHeight() - INDICATOR_MARGIN * 2;
        } else {
            areaLength = this.getWidth() - INDICATOR_MARGIN * 2;
        }

        // This is the ratio of the first visible index to the last index the range can start at.
        // With 10 items (lastIndex 9) and a range of 3 to 5, the divisor is 9 - 2 = 7 and the
        // ratio is 3/7, about 0.43. The divisor is zero when the range covers every index; because
        // the math is in float, that gives infinity or NaN instead of throwing.
        final float positionRatio = (float)this.position / (float)(this.lastIndex - (this.endPosition - this.position));

        // The bar length is the range's share of the track: a range of 3 to 5 is 3 of 10 items, so
        // a 200-pixel track gives 60.
        int indicatorLength = (int)((float)areaLength * (float)(this.endPosition - this.position + 1) / (float)(this.lastIndex + 1));
        // インジケータの最小長
        if (indicatorLength < 48) {
            indicatorLength = 48;
        }

        // When the bar would fill the whole track, as when every item is visible, nothing is
        // drawn.
        if (indicatorLength < areaLength) {
            int startPosition;

            if (this.fromLeftTop) {
                // Continuing the example, (200 - 60) * 0.43 + 2 rounds to 62, so the bar runs from
                // 62 to 122.
                startPosition = MrswMathUtils.round((areaLength - indicatorLength) * positionRatio
                        + INDICATOR_MARGIN);
            } else {
                // With fromLeftTop false the ratio is mirrored, so index 0 puts the bar at the far
                // end of the track.
                startPosition = MrswMathUtils
                        .round((areaLength - indicatorLength)
                                * (1.0f - positionRatio)
                                + INDICATOR_MARGIN);
            }

            // Both clamps keep the bar inside the margins when rounding, or a ratio outside 0 to
            // 1, would push it past an end.
            if (startPosition > areaLength - indicatorLength + INDICATOR_MARGIN) {
                startPosition = areaLength - indicatorLength + INDICATOR_MARGIN;
            }

            if (startPosition < INDICATOR_MARGIN) {
                startPosition = INDICATOR_MARGIN;
            }

            if (this.rect == null) {
                this.rect = new RectF();
            }
            // A vertical bar hugs the right edge and a horizontal bar hugs the bottom edge; each
            // is INDICATOR_WIDTH thick and sits INDICATOR_MARGIN in from the edge.
            if (this.vertical) {
                this.rect.set(this.getWidth() - INDICATOR_WIDTH - INDICATOR_MARGIN,
                        startPosition, this.getWidth() - INDICATOR_MARGIN, startPosition
                                + indicatorLength);
            } else {
                this.rect.set(startPosition,
                        this.getHeight() - INDICATOR_WIDTH - INDICATOR_MARGIN, startPosition
                                + indicatorLength, this.getHeight() - INDICATOR_MARGIN);
            }

            // The half-transparent white outline is drawn first. The same shape, inset by one
            // pixel, is then filled half-transparent black on top, leaving part of the outline as
            // a light rim.
            canvas.drawRoundRect(this.rect, 4.f, 4.f, this.strokePaint);

            this.rect.set(this.rect.left + 1.f, this.rect.top + 1.f, this.rect.right - 1.f,
                    this.rect.bottom - 1.f);

            canvas.drawRoundRect(this.rect, 4.f, 4.f, this.fillPaint);
        }
    }

    /**
     * 常に表示するかを設定する.
     * 
     * @param alwaysShow 常に表示する場合はtrue
     */
    public void setAlwaysShow(final boolean alwaysShow) {
        // Turning alwaysShow off hides the view with GONE rather than the INVISIBLE used at
        // construction; show makes it visible again.
        this.alwaysShow = alwaysShow;

        if (this.alwaysShow) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public void setFromLeftTop(final boolean fromLeftTop) {
        this.fromLeftTop = fromLeftTop;
    }

    /**
     * 最大表示ページを設定する.
     * 
     * @param maxPosition 表示ページ数
     */
    public void setMaxPosition(final int maxPosition) {
        // This takes an item count and stores the last index: 10 gives 9.
        this.lastIndex = maxPosition - 1;
    }

    /**
     * 表示位置を設定する.
     * 
     * @param position 位置
     */
    public void setPosition(final int position) {
        this.position = position;
        // A single position is a range of one item, so the bar is one item long, subject to the
        // 48-pixel minimum.
        this.endPosition = position;
    }

    /**
     * 表示位置の範囲を設定する.
     * 
     * @param position 位置
     * @param endPosition 終了位置
     */
    public void setPosition(final int position, final int endPosition) {
        this.position = position;
        this.endPosition = endPosition;
    }

    /**
     * 縦方向のインジケータにするかを設定する.
     * 
     * @param vertical 縦方向にする場合はtrue
     */
    public void setVertical(final boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * このViewを表示する.
     */
    public void show() {
        // With alwaysShow on, no fade is scheduled and only a redraw is requested.
        if (!this.alwaysShow) {
            // 一度消えてるかもしれない時用
            this.clearAnimation();

            // 消失アニメーションを止める
            this.removeCallbacks(this.fadeoutRunnable);

            this.setVisibility(View.VISIBLE);

            // 自動で消える
            this.postDelayed(this.fadeoutRunnable,
                    MrswLibraryManager.getInstance().TIME_MEDIUM);
        }
        // This redraws with the current position in both branches, since the setters do not
        // invalidate.
        this.invalidate();
    }
}
