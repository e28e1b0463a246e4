/*
 * Shared base for the drawing-tool toolbars. inflateToolbar wires the close button, the sliding
 * palette and the common buttons, and subclasses add their own buttons and route clicks through
 * onClick. The palette slides by its own height with relative translations, so showPaletteNext
 * tracks which direction comes next. resetDelayed puts the palette in its shown state and selects
 * draw mode, and setDrawMode pushes eraser mode for this type into the shared MrswEditorSupporter.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;

public abstract class BaseToolbarEditor extends BaseToolbar
{
	private static final String TAG = BaseToolbarEditor.class.getSimpleName();
	
	protected View mainLayout;
	protected View paletteLayout;
	
	protected ImageButton paletteButton = null;
	protected ImageButton drawButton = null;
	protected ImageButton eraseButton = null;
	protected ImageButton trashButton = null;
	
	protected EventListener eventListener = null;
	protected boolean drawMode = true;
	
	private boolean showPaletteNext = true;
	
	public BaseToolbarEditor(Context context) {
		super(context);
	}
	
	/**
	 * Clicks are ignored while a palette animation runs, so a new relative move never starts
	 * before the previous one ends. The flag flips only when a move actually starts.
	 */
	protected void togglePalette() {
		if (animating == false) {
			if (showPaletteNext)
				animatePaletteIn();
			else
				animatePaletteOut();
			
			showPaletteNext = !showPaletteNext;
		}
	}
	
	protected void inflateToolbar(int resourceId) {
		// ツールバー本体の読み込み
		toolbarView = View.inflate(getContext(), resourceId, null);
		// しまうボタン
		ImageButton button = (ImageButton)toolbarView.findViewById(R.id.mrsw_button_stash_away);
		MrswColorUtils.setColorFilter(getContext(), button, R.color.mrsw_white);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hide(true);
				if (eventListener != null)
					eventListener.onClose();
			}
		});
		
		// Starts hidden; show() fades it in.
		toolbarView.setVisibility(INVISIBLE);
		addView(toolbarView);
		
		// パレットボタンを含むレイアウト
		paletteLayout = toolbarView.findViewById(R.id.mrsw_layout_palette);
		paletteLayout.setOnTouchListener(touchBlocker);
		paletteLayout.setVisibility(INVISIBLE);
		
		// メインのボタンを含むレイアウト
		mainLayout = toolbarView.findViewById(R.id.mrsw_layout_main);
		mainLayout.setOnTouchListener(touchBlocker);
		// Draws the main buttons over the palette layout where they overlap.
		mainLayout.bringToFront();
		
		// ボタンの色の設定
		drawButton = (ImageButton)findViewById(R.id.mrsw_button_draw);
		MrswColorUtils.setColorFilter(getContext(), drawButton, R.color.mrsw_white);
		drawButton.setOnClickListener(this);
		eraseButton = (ImageButton)findViewById(R.id.mrsw_button_erase);
		MrswColorUtils.setColorFilter(getContext(), eraseButton, R.color.mrsw_white);
		eraseButton.setOnClickListener(this);
		
		paletteButton = (ImageButton)findViewById(R.id.mrsw_button_palette);
		paletteButton.setOnClickListener(this);
		
		trashButton = (ImageButton)findViewById(R.id.mrsw_button_trash);
		MrswColorUtils.setColorFilter(getContext(), trashButton, R.color.mrsw_white);
		trashButton.setOnClickListener(this);
	}
	
	/**
	 * new Handler() posts to the calling thread's looper. The subclasses pass config_shortAnimTime
	 * on first inflation and 0 afterwards, and getHeight() is read only when the runnable runs.
	 */
	protected void resetDelayed(long delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showPalette(false);
				setDrawMode(true);
			}
		}, delay);
	}
	
	/**
	 * Highlights exactly one of the draw and erase buttons and stores the inverse, eraser mode,
	 * under this toolbar's type.
	 */
	protected void setDrawMode(boolean b) {
		drawMode = b;
		
		MrswColorUtils.setColorFilterSelectedBackground(getContext(), drawButton, drawMode);
		MrswColorUtils.setColorFilterSelectedBackground(getContext(), eraseButton, !drawMode);
		
		MrswEditorSupporter.getSharedInstance().setEraserMode(type, !drawMode);
	}
	
	protected void animatePaletteOut() {
		paletteLayout.animate().translationYBy(-paletteLayout.getHeight()).setListener(animatorListener);
	}
	
	/**
	 * Animated, it moves down by one height relative to the current offset. Not animated, it sets
	 * an absolute offset, makes the palette visible and marks hiding as next. For example, a
	 * height of 120 gives translationY 120 whatever the offset was before.
	 */
	protected void showPalette(boolean animation) {
		if (animation) {
			paletteLayout.animate().translationYBy(paletteLayout.getHeight()).setListener(animatorListener);
		} else {
			paletteLayout.setTranslationY(paletteLayout.getHeight());
			paletteLayout.setVisibility(VISIBLE);
			
			showPaletteNext = false;
		}
	}
	
	protected void animatePaletteIn() {
		showPalette(true);
	}
	
	public interface EventListener extends BaseToolbar.OnCloseListener
	{
		void onRedo();
		void onRemoveData(int type);
		void onUndo();
	}
	
}
