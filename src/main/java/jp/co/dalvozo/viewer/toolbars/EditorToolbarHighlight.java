/*
 * Highlighter toolbar registered as type 3 with the shared MrswEditorSupporter, which keeps its
 * stroke (0 light, 1 regular, 2 bold), colour (1 yellow to 6 purple) and eraser mode. initialize
 * stores the event listener, builds the views once and copies the stored stroke and colour back
 * onto the buttons and palette icon. It also disables undo and redo until setEnabledUndoButton and
 * setEnabledRedoButton turn them on. onClick turns button presses into supporter updates or
 * listener callbacks.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;

public class EditorToolbarHighlight extends BaseToolbarEditor
{
	private static final String TAG = EditorToolbarHighlight.class.getSimpleName();
	
	private ImageButton undoButton = null;
	private ImageButton redoButton = null;
	private ImageButton strokeBoldButton = null;
	private ImageButton strokeRegularButton = null;
	private ImageButton strokeLightButton = null;
	private ImageButton colorYellowButton = null;
	private ImageButton colorPinkButton = null;
	private ImageButton colorGreenButton = null;
	private ImageButton colorOrangeButton = null;
	private ImageButton colorAquaButton = null;
	private ImageButton colorPurpleButton = null;
	
	public EditorToolbarHighlight(Context context) {
		super(context);
		// Key under which the supporter keeps this toolbar's settings; show() also reports it to
		// the listener.
		type = 3;
	}
	
	/**
	 * Stores the value first, then marks the matching button and clears the other two with
	 * background 0. A value outside 0 to 2 leaves all three cleared.
	 */
	private void setStrokeType(int strokeType) {
		MrswEditorSupporter.getSharedInstance().setStrokeType(type, strokeType);
		
		strokeBoldButton.setBackgroundResource(strokeType == 2 ? R.drawable.mrsw_edit_palette_selected : 0);
		strokeRegularButton.setBackgroundResource(strokeType == 1 ? R.drawable.mrsw_edit_palette_selected : 0);
		strokeLightButton.setBackgroundResource(strokeType == 0 ? R.drawable.mrsw_edit_palette_selected : 0);
		
		// Reads the values back from the supporter, not from the argument.
		updatePaletteIcon();
	}
	
	/**
	 * Same pattern for colours 1 to 6: for example, 4 marks only the orange button, and any other
	 * value clears all six.
	 */
	private void setColorType(int colorType) {
		MrswEditorSupporter.getSharedInstance().setColorType(type, colorType);
		
		colorYellowButton.setBackgroundResource(colorType == 1 ? R.drawable.mrsw_edit_palette_selected : 0);
		colorPinkButton.setBackgroundResource(colorType == 2 ? R.drawable.mrsw_edit_palette_selected : 0);
		colorGreenButton.setBackgroundResource(colorType == 3 ? R.drawable.mrsw_edit_palette_selected : 0);
		colorOrangeButton.setBackgroundResource(colorType == 4 ? R.drawable.mrsw_edit_palette_selected : 0);
		colorAquaButton.setBackgroundResource(colorType == 5 ? R.drawable.mrsw_edit_palette_selected : 0);
		colorPurpleButton.setBackgroundResource(colorType == 6 ? R.drawable.mrsw_edit_palette_selected : 0);
		
		updatePaletteIcon();
	}
	
	private void initViews() {
		// Stays 0 when the views already exist, so a repeated initialize queues the reset at once
		// instead of waiting the short animation time.
		long delayMillis = 0L;
		
		// Views are built only on the first call; later calls reuse them.
		if (toolbarView == null) {
			inflateToolbar(R.layout.mrsw_toolbar_edit_highlight);
			
			strokeBoldButton = (ImageButton)findViewById(R.id.mrsw_button_stroke_bold);
			strokeBoldButton.setOnClickListener(this);
			strokeRegularButton = (ImageButton)findViewById(R.id.mrsw_button_stroke_regular);
			strokeRegularButton.setOnClickListener(this);
			strokeLightButton = (ImageButton)findViewById(R.id.mrsw_button_stroke_light);
			strokeLightButton.setOnClickListener(this);
			
			colorYellowButton = (ImageButton)findViewById(R.id.mrsw_button_color_yellow);
			colorYellowButton.setOnClickListener(this);
			colorPinkButton = (ImageButton)findViewById(R.id.mrsw_button_color_pink);
			colorPinkButton.setOnClickListener(this);
			colorGreenButton = (ImageButton)findViewById(R.id.mrsw_button_color_green);
			colorGreenButton.setOnClickListener(this);
			colorOrangeButton = (ImageButton)findViewById(R.id.mrsw_button_color_orange);
			colorOrangeButton.setOnClickListener(this);
			colorAquaButton = (ImageButton)findViewById(R.id.mrsw_button_color_aqua);
			colorAquaButton.setOnClickListener(this);
			colorPurpleButton = (ImageButton)findViewById(R.id.mrsw_button_color_purple);
			colorPurpleButton.setOnClickListener(this);
			
			undoButton = (ImageButton)findViewById(R.id.mrsw_button_undo);
			MrswColorUtils.setColorFilter(getContext(), undoButton, R.color.mrsw_white);
			undoButton.setOnClickListener(this);
			
			redoButton = (ImageButton)findViewById(R.id.mrsw_button_redo);
			MrswColorUtils.setColorFilter(getContext(), redoButton, R.color.mrsw_white);
			redoButton.setOnClickListener(this);
			
			// Android's short animation duration, used as the delay for the first reset.
			delayMillis = getResources().getInteger(android.R.integer.config_shortAnimTime);
		}
		
		setStrokeType(MrswEditorSupporter.getSharedInstance().getStrokeType(type));
		setColorType(MrswEditorSupporter.getSharedInstance().getColorType(type));
		// Both start disabled on every initialize; callers re-enable them through the public
		// setters.
		setEnabledUndoButton(false);
		setEnabledRedoButton(false);
		
		resetDelayed(delayMillis);
	}
	
	/**
	 * Builds the palette icon from both stored settings: the stroke picks the drawable and the
	 * colour picks the tint passed to MrswColorUtils.getColorFilter. For stroke 2 and colour 3,
	 * this gives the bold-stroke drawable tinted green. Values outside the cases leave the id or
	 * tint at 0.
	 */
	private void updatePaletteIcon() {
		int strokeType = MrswEditorSupporter.getSharedInstance().getStrokeType(type);
		int colorId = 0;
		
		switch (strokeType) {
		case 0:
			colorId = R.drawable.mrsw_edit_palette_stroke_light;
			break;
		case 1:
			colorId = R.drawable.mrsw_edit_palette_stroke_regular;
			break;
		case 2:
			colorId = R.drawable.mrsw_edit_palette_stroke_bold;
			break;
		}
		
		int colorType = MrswEditorSupporter.getSharedInstance().getColorType(type);
		int colorFilter = 0;
		
		// color type
		switch (colorType) {
		case 1:
			colorFilter = R.color.mrsw_yellow;
			break;
		case 2:
			colorFilter = R.color.mrsw_pink;
			break;
		case 3:
			colorFilter = R.color.mrsw_green;
			break;
		case 4:
			colorFilter = R.color.mrsw_orange;
			break;
		case 5:
			colorFilter = R.color.mrsw_aqua;
			break;
		case 6:
			colorFilter = R.color.mrsw_purple;
			break;
		}
		
		Drawable d = MrswColorUtils.getColorFilter(getContext(), colorId, colorFilter);
		paletteButton.setImageDrawable(d);
	}
	
	public void initialize(boolean animation, EventListener eventListener) {
		this.eventListener = eventListener;
		initViews();
		
		// Runs after initViews, so show() has a view to fade in.
		super.initialize(animation);
	}
	
	/**
	 * The stash-away button has its own listener, set in inflateToolbar, and never reaches here.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Draw and erase call setDrawMode only when the mode actually changes.
		if (id == R.id.mrsw_button_draw) {
			if (drawMode == false)
				setDrawMode(true);
		} else if (id == R.id.mrsw_button_erase) {
			if (drawMode == true)
				setDrawMode(false);
		} else if (id == R.id.mrsw_button_palette) {
			togglePalette();
		} else if (id == R.id.mrsw_button_trash) {
			if (eventListener != null) {
				eventListener.onRemoveData(type);
			}
		} else if (id == R.id.mrsw_button_undo) {
			if (eventListener != null)
				eventListener.onUndo();
		} else if (id == R.id.mrsw_button_redo) {
			if (eventListener != null)
				eventListener.onRedo();
		} else if (id == R.id.mrsw_button_stroke_bold) {
			// Picking a stroke or colour switches from eraser back to draw mode before the choice
			// is stored.
			if (drawMode == false)
				setDrawMode(true);
			setStrokeType(2);
		} else if (id == R.id.mrsw_button_stroke_regular) {
			if (drawMode == false)
				setDrawMode(true);
			setStrokeType(1);
		} else if (id == R.id.mrsw_button_stroke_light) {
			if (drawMode == false)
				setDrawMode(true);
			setStrokeType(0);
		} else if (id == R.id.mrsw_button_color_yellow) {
			if (drawMode == false)
				setDrawMode(true);
			setColorType(1);
		} else if (id == R.id.mrsw_button_color_pink) {
			if (drawMode == false)
				setDrawMode(true);
			setColorType(2);
		} else if (id == R.id.mrsw_button_color_green) {
			if (drawMode == false)
				setDrawMode(true);
			setColorType(3);
		} else if (id == R.id.mrsw_button_color_orange) {
			if (drawMode == false)
				setDrawMode(true);
			setColorType(4);
		} else if (id == R.id.mrsw_button_color_aqua) {
			if (drawMode == false)
				setDrawMode(true);
			setColorType(5);
		} else if (id == R.id.mrsw_button_color_purple) {
			if (drawMode == false)
				setDrawMode(true);
			setColorType(6);
		}
	}
	
	/**
	 * Enabled, the icon gets a white tint. Disabled, DST_OUT with source alpha 0xCC keeps the
	 * destination alpha times 1 - 204/255, so the icon is drawn at about 20% opacity. The button
	 * is null before the first initialize, and then the call does nothing.
	 */
	public void setEnabledRedoButton(boolean b) {
		if (redoButton != null) {
			if (b)
				MrswColorUtils.setColorFilter(getContext(), redoButton, R.color.mrsw_white);
			else
				redoButton.setColorFilter(0xCC000000, PorterDuff.Mode.DST_OUT);
			redoButton.setEnabled(b);
		}
	}
	
	/**
	 * Same as setEnabledRedoButton, for the undo button.
	 */
	public void setEnabledUndoButton(boolean b) {
		if (undoButton != null) {
			if (b)
				MrswColorUtils.setColorFilter(getContext(), undoButton, R.color.mrsw_white);
			else
				undoButton.setColorFilter(0xCC000000, PorterDuff.Mode.DST_OUT);
			undoButton.setEnabled(b);
		}
	}
	
}
