/*
 * A LinearLayoutManager that can size the RecyclerView to its content. onMeasure measures every
 * adapter item through the recycler, adds up their sizes along the scroll axis and takes the
 * cross-axis size from the first item. That result is used only when both totals are below the
 * sizes in the incoming specs, with EXACTLY dimensions still forced to the spec size; otherwise
 * measuring falls back to LinearLayoutManager. measureChild writes into the shared measuredSizes
 * array, which onMeasure reads right after each call.
 */
package jp.co.dalvozo.common.extend;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MrswMeasuredLinearLayoutManager extends LinearLayoutManager {

    /**
     * Scratch buffer reused for every item: index 0 is width and index 1 is height, both including
     * margins.
     */
    private int[] measuredSizes = new int[2];

    public MrswMeasuredLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * 指定位置の子ビューを計測し、マージン込みの幅と高さをmeasuredSizeに格納する
     */
    private void measureChild(RecyclerView.Recycler recycler,
                              int position, int widthSpec, int heightSpec, int[] measuredSize)
    {

        // May create or bind a view for the position; it is handed back with recycleView once its
        // size has been read.
        View view = recycler.getViewForPosition(position);
        super.measureChildWithMargins(view, 0, 0);
        if (view != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            view.measure(
                    ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight() + getDecoratedLeft(view) + getDecoratedRight(view), lp.width),
                    ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom() + +getPaddingBottom() + getDecoratedBottom(view), lp.height));

            measuredSize[0] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            measuredSize[1] = getDecoratedMeasuredHeight(view) + lp.bottomMargin + lp.topMargin;

            // 計測に使ったビューをリサイクラーに戻す
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(final RecyclerView.Recycler recycler, final RecyclerView.State state, final int widthSpec, final int heightSpec) {

        int measuredWidth = 0, measuredHeight = 0;

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);

        final int fixedWidth = View.MeasureSpec.getSize(widthSpec);
        final int fixedHeight = View.MeasureSpec.getSize(heightSpec);



        // Measures every item on each pass, so the cost grows with getItemCount() rather than with
        // what is on screen.
        for (int i = 0; i < getItemCount(); i++) {

            measureChild(
                    recycler,
                    i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    measuredSizes
            );

            // 横方向なら幅を合計し高さは先頭の子、縦方向なら高さを合計し幅は先頭の子に合わせる
            if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
                measuredWidth += measuredSizes[0];
                if (i == 0) measuredHeight = measuredSizes[1];
            } else {
                measuredHeight += measuredSizes[1];
                if (i == 0) measuredWidth = measuredSizes[0];
            }
        }

        // Example: a vertical list of three 100x50 items gives 100 wide and 150 high. With specs
        // of at most 300x400 both totals are smaller, so 100x150 is set, while a total reaching
        // either spec size defers to the superclass.
        if (measuredHeight < fixedHeight && measuredWidth < fixedWidth) {


            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    measuredWidth = fixedWidth;
                    break;
                default:
                    break;
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    measuredHeight = fixedHeight;
                    break;
                default:
                    break;
            }

            setMeasuredDimension(measuredWidth, measuredHeight);

        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
