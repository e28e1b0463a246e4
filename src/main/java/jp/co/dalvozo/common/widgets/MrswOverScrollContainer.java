package jp.co.dalvozo.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 端を越えて引っ張れるスクロールViewのコンテナ.
 * The scrolling child comes from {@link #createOverScrollView()}. When it is at its start or end
 * and the finger keeps pulling that way, the child follows the finger at half the distance, and
 * springs back when the finger lifts.
 */
public abstract class MrswOverScrollContainer extends FrameLayout {

    /** 指の移動量に対する子Viewの移動量 */
    private static final float PULL_RATIO = 0.5f;

    /** 元の位置に戻るまでの時間(ms) */
    private static final int SPRING_BACK_DURATION = 250;

    private final View overScrollView;
    private final int touchSlop;

    /** 引っ張りの起点 */
    private float startX = 0.0f;
    private float startY = 0.0f;

    /** 0: 引っ張っていない, 1: 先頭側, -1: 末尾側 */
    private int pullSign = 0;

    /**
     * コンストラクタ.
     *
     * @param context {@link Context}
     * @param attrs {@link AttributeSet}
     * @param defStyle デフォルトスタイル
     */
    public MrswOverScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        overScrollView = createOverScrollView();
        addView(overScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 端を越えて引っ張るViewを返す.
     *
     * @return {@link #createOverScrollView()}で生成したView
     */
    public View getOverScrollView() {
        return overScrollView;
    }

    /**
     * 端を越えて引っ張るViewを生成する. Called once, from the constructor.
     *
     * @return 生成したView
     */
    protected abstract View createOverScrollView();

    /**
     * @return 子Viewが先頭までスクロールしているならtrue
     */
    protected abstract boolean isAtStart();

    /**
     * @return 子Viewが末尾までスクロールしているならtrue
     */
    protected abstract boolean isAtEnd();

    /**
     * @return 引っ張る方向
     */
    protected abstract OverScrollDirection getOverScrollDirection();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startX = event.getX();
            startY = event.getY();
            pullSign = 0;
            break;

        case MotionEvent.ACTION_MOVE:
            // Taken over from the child only when the drag runs along the direction, past the
            // touch slop, towards an edge the child has already reached.
            pullSign = findPullSign(event);
            if (pullSign != 0) {
                startX = event.getX();
                startY = event.getY();
                return true;
            }
            break;

        default:
            break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startX = event.getX();
            startY = event.getY();
            pullSign = 0;
            return true;

        case MotionEvent.ACTION_MOVE:
            if (pullSign == 0) {
                pullSign = findPullSign(event);
                if (pullSign == 0) {
                    return true;
                }
                startX = event.getX();
                startY = event.getY();
            }

            // Pulling back past the starting point stops at the rest position.
            float offset = getMainDelta(event) * PULL_RATIO;
            if (offset * pullSign < 0) {
                offset = 0;
            }
            overScrollView.animate().cancel();
            if (getOverScrollDirection() == OverScrollDirection.Horizontal) {
                overScrollView.setTranslationX(offset);
            } else {
                overScrollView.setTranslationY(offset);
            }
            return true;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pullSign = 0;
            overScrollView.animate().translationX(0.0f).translationY(0.0f).setDuration(SPRING_BACK_DURATION);
            return true;

        default:
            break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 指の移動量(引っ張る方向の成分)
     */
    private float getMainDelta(MotionEvent event) {
        if (getOverScrollDirection() == OverScrollDirection.Horizontal) {
            return event.getX() - startX;
        }
        return event.getY() - startY;
    }

    /**
     * 指の移動量(引っ張る方向と直交する成分)
     */
    private float getCrossDelta(MotionEvent event) {
        if (getOverScrollDirection() == OverScrollDirection.Horizontal) {
            return event.getY() - startY;
        }
        return event.getX() - startX;
    }

    /**
     * @return 1 when pulling past the start, -1 when pulling past the end, 0 otherwise
     */
    private int findPullSign(MotionEvent event) {
        float delta = getMainDelta(event);

        if (Math.abs(delta) <= touchSlop || Math.abs(delta) <= Math.abs(getCrossDelta(event))) {
            return 0;
        }
        if (delta > 0 && isAtStart()) {
            return 1;
        }
        if (delta < 0 && isAtEnd()) {
            return -1;
        }
        return 0;
    }
}
