/*
 * Wraps a RecyclerView in the over-scroll container base class: createOverScrollView supplies the
 * list, isAtStart and isAtEnd report whether the list edge in each direction is completely shown,
 * and over-scroll is declared horizontal. Both edge checks read the layout manager's
 * reverse-layout flag, so that start means the first item of a normal layout and the last item of
 * a reversed one. The list built here has no layout manager, so a LinearLayoutManager must be set
 * before either check runs, or the cast or the flag read fails.
 */
package jp.co.dalvozo.common.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ページめくり可能なスクロールRecyclerView
 */
public class MrswOverScrollRecyclerView extends MrswOverScrollContainer {

    /**
     * コンストラクタ.
     * 
     * @param context {@link Context}
     */
    public MrswOverScrollRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ.
     * 
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     */
    public MrswOverScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * コンストラクタ.
     * 
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyle デフォルトスタイル
     */
    public MrswOverScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    protected View createOverScrollView() {
        return createRecyclerView();
    }

    @Override
    protected boolean isAtStart() {
        // Start is judged by complete visibility, so a half-shown first item does not count. With
        // reverse layout and 10 items, start means item 9 is completely visible. If nothing is
        // completely visible, the finder returns NO_POSITION (-1). In an empty reversed list that
        // equals itemCount - 1, so it counts as being at the start.
        RecyclerView overScrollView = (RecyclerView)getOverScrollView();

        LinearLayoutManager layoutManager = (LinearLayoutManager)overScrollView.getLayoutManager();
        if (layoutManager.getReverseLayout()) {
            if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager
                    .getItemCount() - 1) {
                return true;
            }
        } else {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isAtEnd() {
        // This mirrors isAtStart: in a normal layout the end is the last item completely shown,
        // and in a reversed one it is item 0. An empty normal list matches here because
        // NO_POSITION (-1) equals 0 - 1.
        RecyclerView overScrollView = (RecyclerView)getOverScrollView();

        LinearLayoutManager layoutManager = (LinearLayoutManager)overScrollView.getLayoutManager();
        if (layoutManager.getReverseLayout()) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                return true;
            }
        } else {
            if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager
                    .getItemCount() - 1) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected OverScrollDirection getOverScrollDirection() {
        return OverScrollDirection.Horizontal;
    }

    /**
     * {@link RecyclerView}のインスタンスを生成.
     * 
     * @return {@link RecyclerView}のインスタンス
     */
    protected RecyclerView createRecyclerView() {
        // Override this to supply a configured list; the list built here has no layout manager or
        // adapter.
        return new RecyclerView(getContext());
    }
}
