package jp.co.dalvozo.common.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 縦方向にページングするViewPager.
 * Touch coordinates are swapped before ViewPager sees them, and a page transformer moves the pages
 * along the vertical axis instead of the horizontal one.
 */
public class MrswVerticalViewPager extends ViewPager {

    /**
     * コンストラクタ.
     *
     * @param context {@link Context}
     */
    public MrswVerticalViewPager(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ.
     *
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public MrswVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPageTransformer(true, new VerticalPageTransformer());
        // The horizontal edge glow would show on the wrong edges.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * x and y are swapped, each scaled to the other axis: a drag up becomes a drag left.
     */
    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float newX = (event.getY() / height) * width;
        float newY = (event.getX() / width) * height;

        event.setLocation(newX, newY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The event is swapped back, because the children receive it next when it is not
        // intercepted.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(swapXY(event));
    }

    /**
     * Cancels the horizontal slide that ViewPager gives each page and slides it vertically instead.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                // Off screen.
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }
}
