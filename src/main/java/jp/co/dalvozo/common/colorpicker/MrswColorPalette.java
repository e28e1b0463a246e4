package jp.co.dalvozo.common.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswMathUtils;

/**
 * Table of round color swatches, filled row by row from the colors given to initializePalette.
 * A click on a swatch only reports its color; the selection changes through setSelectedColor.
 */
public class MrswColorPalette extends TableLayout {
    @SuppressWarnings("unused")
    private static final String TAG = MrswColorPalette.class.getSimpleName();

    /** 1行あたりのスウォッチ数 */
    private static final int COLUMN_COUNT = 5;
    /** スウォッチの大きさ(dp) */
    private static final int SWATCH_SIZE = 40;
    /** スウォッチの余白(dp) */
    private static final int SWATCH_MARGIN = 4;

    private OnColorSelectedListener listener = null;
    private int selectedColor = 0;

    private int[] colors = null;
    private final ArrayList<MrswColorSwatch> swatches = new ArrayList<MrswColorSwatch>();

    /**
     * Swatches keep this listener for good, so a listener set after initializePalette still gets
     * the clicks.
     */
    private final OnColorSelectedListener swatchListener = new OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            if (listener != null) {
                listener.onColorSelected(color);
            }
        }
    };

    public MrswColorPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces all swatches. The swatch of the selected color, if any, starts checked.
     */
    public void initializePalette(int[] colors) {
        this.colors = colors;
        swatches.clear();
        removeAllViews();

        if (colors == null) {
            return;
        }

        int size = MrswMathUtils.convertDpToPixel(getContext(), SWATCH_SIZE);
        int margin = MrswMathUtils.convertDpToPixel(getContext(), SWATCH_MARGIN);

        TableRow row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % COLUMN_COUNT == 0) {
                row = new TableRow(getContext());
                row.setGravity(Gravity.CENTER);
                addView(row);
            }

            MrswColorSwatch swatch = new MrswColorSwatch(getContext(), colors[i], colors[i] == selectedColor, swatchListener);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            row.addView(swatch, layoutParams);
            swatches.add(swatch);
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Checks every swatch of this color and unchecks the others. A color that is not in the palette
     * is still kept as the selected color, with no swatch checked.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;

        if (colors == null) {
            return;
        }
        for (int i = 0; i < swatches.size(); i++) {
            swatches.get(i).setChecked(colors[i] == color);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
