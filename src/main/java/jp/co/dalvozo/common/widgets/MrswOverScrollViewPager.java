/*
 * Wraps a ViewPager in the over-scroll container base class: createOverScrollView supplies the
 * pager, isAtStart and isAtEnd compare the current page with the first and last adapter index, and
 * over-scroll is declared horizontal. Without an adapter, both edge checks return false.
 */
package jp.co.dalvozo.common.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ページめくり可能なスクロールViewPager
 */
public class MrswOverScrollViewPager extends MrswOverScrollContainer {

    /**
     * コンストラクタ.
     * 
     * @param context {@link Context}
     */
    public MrswOverScrollViewPager(final Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ.
     * 
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public MrswOverScrollViewPager(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ.
     * 
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyle デフォルトスタイル
     */
    public MrswOverScrollViewPager(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected View createOverScrollView() {
        return createViewPager();
    }

    @Override
    protected boolean isAtStart() {
        // An adapter with zero pages still reports the start, since the current item is 0 then;
        // only a missing adapter returns false here.
        final ViewPager overScrollView = (ViewPager)getOverScrollView();

        if (overScrollView.getAdapter() != null) {
            return overScrollView.getCurrentItem() == 0 ? true : false;
        }

        return false;
    }

    @Override
    protected boolean isAtEnd() {
        // Unlike isAtStart, an empty adapter counts as not at the end, because count - 1 would be
        // -1. With 5 pages, page index 4 is the end.
        final ViewPager overScrollView = (ViewPager)getOverScrollView();
        final PagerAdapter adapter = overScrollView.getAdapter();

        if (adapter != null && adapter.getCount() > 0) {
            return overScrollView.getCurrentItem() == adapter.getCount() - 1 ? true : false;
        }

        return false;
    }

    @Override
    protected OverScrollDirection getOverScrollDirection() {
        return OverScrollDirection.Horizontal;
    }

    /**
     * {@link ViewPager}のインスタンスを生成する.
     * 
     * @return {@link ViewPager}
     */
    protected ViewPager createViewPager() {
        // Override this to supply a pager with its own setup. This pager has no adapter, so both
        // edge checks return false until one is set.
        return new ViewPager(getContext());
    }
}
