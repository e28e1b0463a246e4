/*
 * Shows a row of page dots as radio buttons in a centred horizontal RadioGroup, one dot per page.
 * setCount rebuilds all the dots and checks the first one. setCurrentPosition checks one dot, and
 * the RadioGroup unchecks the rest. The dots can be neither focused nor clicked, so the selection
 * changes only through these calls.
 */
package jp.co.dalvozo.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.dalvozo.common.utils.MrswVersionUtils;
import jp.co.dalvozo.library.R;

public class MrswPositionDot extends RadioGroup {

    /**
     * This holds the number of dots built by the last setCount. setCurrentPosition clamps against
     * it, so it must match the number of child dots.
     */
    private int count;

    public MrswPositionDot(Context context) {
        this(context, null);
    }

    public MrswPositionDot(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    /**
     * 表示位置を設定する
     * 
     * @param position 位置
     */
    public void setCurrentPosition(int position) {
        // Out-of-range positions are clamped: with 3 dots, 7 becomes 2 and -5 becomes 0. With no
        // dots, every value ends as -1 and nothing is checked.
        if (position >= this.count) {
            position = this.count - 1;
        }
        if (position < 0) {
            if (this.count > 0) {
                position = 0;
            } else {
                position = -1;
            }
        }

        if (position >= 0 && position < this.count) {
            RadioButton radioButton = (RadioButton)this.getChildAt(position);
            radioButton.setChecked(true);
        }
    }

    /**
     * 表示ページ数を指定する
     * 
     * @param count 数
     */
    public void setCount(final int count) {
        this.count = count;

        // Old dots are removed first so repeated calls do not stack up rows; a count of zero or
        // less leaves the group empty.
        this.removeAllViews();

        for (int i = 0; i < count; i++) {
            RadioButton dot = new RadioButton(this.getContext());
            dot.setFocusable(false);
            dot.setClickable(false);

            // 古いバージョンでは画像の実サイズをレイアウトに設定する
            if (MrswVersionUtils.hasJellyBeanMR1()) {
                dot.setButtonDrawable(R.drawable.mrsw_position_dot);
            } else {
                final Drawable iconDrawable = ContextCompat.getDrawable(
                        this.getContext(), R.drawable.mrsw_position_dot);

                dot.setButtonDrawable(iconDrawable);

                // The params come from this group, so they are LinearLayout params that fit the
                // RadioGroup.
                LinearLayout.LayoutParams params = this.generateDefaultLayoutParams();
                params.width = iconDrawable.getIntrinsicWidth();
                params.height = iconDrawable.getIntrinsicHeight();
                dot.setLayoutParams(params);
            }

            this.addView(dot);
        }

        // -1 is clamped to 0, so a fresh set of dots starts with the first one checked.
        this.setCurrentPosition(-1);
    }
}
