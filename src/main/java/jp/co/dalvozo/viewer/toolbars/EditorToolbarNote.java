/*
 * Colour-only editing toolbar registered as type 2 with the shared MrswEditorSupporter. On the
 * first call, initialize stores the listener, inflates the layout and wires the six colour
 * buttons. On every call it restores the stored colour onto the buttons and palette icon and
 * schedules the palette and draw-mode reset. onClick handles draw, erase, palette, trash and
 * colour presses; this toolbar has no stroke, undo or redo buttons.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;

public class EditorToolbarNote extends BaseToolbarEditor
{
	private static final String TAG = EditorToolbarNote.class.getSimpleName();
	
	private ImageButton colorYellowButton = null;
	private ImageButton colorPinkButton = null;
	private ImageButton colorGreenButton = null;
	private ImageButton colorOrangeButton = null;
	private ImageButton colorAquaButton = null;
	private ImageButton colorPurpleButton = null;

	public EditorToolbarNote(Context context) {
		super(context);
		// Key for this toolbar's settings in the supporter, and the value passed to onShowToolbar
		// and onRemoveData.
		type = 2;
	}
	
	/**
	 * Stores the value, then marks only the matching colour button: for example, 5 marks aqua, and
	 * a value outside 1 to 6 clears all six. The palette icon is then rebuilt from the stored
	 * value.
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
		long delayMillis = 0L;
		
		// Views are built once; on later calls delayMillis stays 0 and only the state sync and
		// reset run.
		if (toolbarView == null) {
			inflateToolbar(R.layout.mrsw_toolbar_edit_note);
			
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
			
			// Android's short animation duration delays the first reset.
			delayMillis = getResources().getInteger(android.R.integer.config_shortAnimTime);
		}
		
		setColorType(MrswEditorSupporter.getSharedInstance().getColorType(type));
		
		resetDelayed(delayMillis);
	}
	
	/**
	 * Each colour maps to its own drawable, so the icon gets no tint.
	 */
	private void updatePaletteIcon() {
		int colorType = MrswEditorSupporter.getSharedInstance().getColorType(type);
		int drawableId = 0;
		
		// color type
		switch (colorType) {
		case 1:
			drawableId = R.drawable.mrsw_edit_palette_color_yellow;
			break;
		case 2:
			drawableId = R.drawable.mrsw_edit_palette_color_pink;
			break;
		case 3:
			drawableId = R.drawable.mrsw_edit_palette_color_green;
			break;
		case 4:
			drawableId = R.drawable.mrsw_edit_palette_color_orange;
			break;
		case 5:
			drawableId = R.drawable.mrsw_edit_palette_color_aqua;
			break;
		case 6:
			drawableId = R.drawable.mrsw_edit_palette_color_purple;
			break;
		}
		
		// 未知の色種別ではアイコンを消す
		Drawable d = drawableId != 0 ? ContextCompat.getDrawable(getContext(), drawableId) : null;
		paletteButton.setImageDrawable(d);
	}
	
	public void initialize(boolean animation, EventListener eventListener) {
		this.eventListener = eventListener;
		initViews();
		
		// Called after initViews, so show() has a view to fade in.
		super.initialize(animation);
	}
	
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
			// Passes type 2, so the listener knows which toolbar asked.
			if (eventListener != null)
				eventListener.onRemoveData(type);
		} else if (id == R.id.mrsw_button_color_yellow) {
			// Colour presses leave draw or erase mode as it is.
			setColorType(1);
		} else if (id == R.id.mrsw_button_color_pink) {
			setColorType(2);
		} else if (id == R.id.mrsw_button_color_green) {
			setColorType(3);
		} else if (id == R.id.mrsw_button_color_orange) {
			setColorType(4);
		} else if (id == R.id.mrsw_button_color_aqua) {
			setColorType(5);
		} else if (id == R.id.mrsw_button_color_purple) {
			setColorType(6);
		}
	}
	
}
