/*
 * A round color swatch that reports its color to a palette listener when tapped and can show a
 * check mark. It layers a press-feedback drawable over a filled, optionally outlined circle.
 * setChecked compares the old and new state to pick a 250 ms fade-and-scale in or out, or an
 * immediate update when nothing changed.
 */
package jp.co.dalvozo.common.colorpicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswVersionUtils;
import jp.co.dalvozo.library.R;

public class MrswColorSwatch extends FrameLayout implements View.OnClickListener {
    @SuppressWarnings("unused")
	private static final String TAG = MrswColorSwatch.class.getSimpleName();

    /**
     * Receives this swatch's color on each click; when null, clicks do nothing.
     */
    private MrswColorPalette.OnColorSelectedListener listener;
    private int color;
    private int strokeColor;
	/**
	 * Outline width in pixels as passed to GradientDrawable.setStroke; 0, the default, draws no
	 * outline.
	 */
	private int strokeWidth = 0;
    private boolean checked = false;

    private ImageView checkMark;

    public MrswColorSwatch(Context context) {
        super(context);
        initView();
    }

    public MrswColorSwatch(Context context, int color, boolean checked, MrswColorPalette.OnColorSelectedListener listener) {
        super(context);
        // strokeColor and color must be set before initView, because initView already builds the
        // background from them.
        strokeColor = ContextCompat.getColor(context, R.color.mrsw_grey400);
        this.color    = color;
        this.listener = listener;
        initView();
        // Runs after initView so checkMark exists; since checked starts false, passing true here
        // plays the fade-in animation.
        setChecked(checked);
    }

	private static Drawable createSwatchDrawable(int color) {
        Drawable drawable = null;

        // On Lollipop and later a ripple is used; the black oval mask only bounds the ripple to a
        // circle, its color is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable mask = new GradientDrawable();
            mask.setShape(GradientDrawable.OVAL);
            mask.setColor(Color.BLACK);
            drawable = new RippleDrawable(ColorStateList.valueOf(MrswColorUtils.getRippleColor(color)), null, mask);
        } else {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.setAlpha(80);
            stateListDrawable.setEnterFadeDuration(250);
            stateListDrawable.setExitFadeDuration(250);

            GradientDrawable gradient = new GradientDrawable();
            gradient.setShape(GradientDrawable.OVAL);
            gradient.setColor(MrswColorUtils.getRippleColor(color));
            // The pressed entry goes before the catch-all one, since a StateListDrawable uses the
            // first matching entry; reversed, pressed would never show.
            stateListDrawable.addState(new int[] {
        	        android.R.attr.state_pressed
        	},
        	gradient);

            // An empty state set matches every state, so an unpressed swatch gets a fully
            // transparent overlay.
            stateListDrawable.addState(new int[0], new ColorDrawable(0));
            drawable = stateListDrawable;
        }
        return drawable;
    }

	private static Drawable createBorderedCircle(int color, int outlineWidth, int outlineColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		// Skips the stroke for width 0, which holds until setOutlineWidth is called.
		if (outlineWidth != 0) {
			drawable.setStroke(outlineWidth, outlineColor);
		}
		drawable.setColor(color);
		return drawable;
	}

    private void initView() {
        setOnClickListener(this);
        LayoutInflater.from(getContext()).inflate(R.layout.mrsw_widget_color_swatch, this, true);
        checkMark = (ImageView) findViewById(R.id.mrsw_image_check);
        updateBackground();
    }

    private void updateCheckMark() {
        checkMark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        setItemCheckMarkAttributes(1.0f);
    }

	private void updateBackground() {
        setForeground(createSwatchDrawable(color));
        MrswVersionUtils.setBackground(this, createBorderedCircle(color, strokeWidth, strokeColor));
    }

	private void setItemCheckMarkAttributes(float value) {
        checkMark.setAlpha(value);
		checkMark.setScaleX(value);
		checkMark.setScaleY(value);
	}

    @Override
    public void onClick(View v) {
        // Only reports the color; the checked state is changed from outside through setChecked.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

	public void setChecked(boolean checked) {
		boolean wasChecked = this.checked;
		this.checked = checked;

		if (!wasChecked && this.checked) {
			// Unchecked to checked: start at alpha and scale 0, made visible, then grow to 1 over
			// 250 ms.
			setItemCheckMarkAttributes(0.0f);
			checkMark.setVisibility(View.VISIBLE);

            checkMark.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setItemCheckMarkAttributes(1.0f);
                }
            }).start();
		} else if (wasChecked && !this.checked) {
			// Checked to unchecked: start from full size, shrink to 0, then hide when the
			// animation ends.
			checkMark.setVisibility(View.VISIBLE);
			setItemCheckMarkAttributes(1.0f);
			checkMark.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(250).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					checkMark.setVisibility(View.INVISIBLE);
					setItemCheckMarkAttributes(0.0f);
				}
			}).start();
		} else {
            // State unchanged, such as true to true: no animation, just apply the current state at
            // full size.
            updateCheckMark();
        }
	}

    public void setOutlineWidth(int outlineWidth) {
        this.strokeWidth = outlineWidth;
        // Both drawables are rebuilt, though only the background uses the width.
        updateBackground();
    }
}
