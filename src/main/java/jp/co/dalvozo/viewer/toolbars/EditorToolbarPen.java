/*
 * Builds and drives the pen toolbar of the editor: it inflates its layout once, makes itself the
 * click listener of the stroke-width, color, undo and redo buttons, and shows the chosen stroke
 * and color both as a highlighted palette button and as the palette button's icon. Stroke and
 * color choices are written to and read back from the shared MrswEditorSupporter instance under
 * this toolbar's inherited type value, so they are reapplied whenever the toolbar is set up again.
 * initialize must run before clicks arrive, since it stores the event listener and creates the
 * buttons that onClick and the apply methods use.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;

/**
 * 「EDIT PLAYER」にてペン描画を行う際に表示されるツールバーです。
 */
public class EditorToolbarPen extends BaseToolbarEditor {

	/* タグ */
	private static final String TAG7 = EditorToolbarPen.class.getSimpleName();

	/** 元に戻す このボタンの有効化／無効化を切り替えることができます **/
	private ImageButton undoButton = null;

	/** やり直し このボタンの有効化／無効化を切り替えることができます **/
	private ImageButton redoButton = null;

	/** 線の太さ（太） **/
	private ImageButton strokeBoldButton = null;

	/** 線の太さ（中） **/
	private ImageButton strokeRegularButton = null;

	/** 線の太さ（細） **/
	private ImageButton strokeLightButton = null;

	/** 線の色（黒） **/
	private ImageButton colorBlackButton = null;

	/** 線の色（赤） **/
	private ImageButton colorRedButton = null;

	/** 線の色（青） **/
	private ImageButton colorBlueButton = null;

	/**
	 * コンストラクタ
	 * <p>
	 * @param context　コンテキストです。
	 */
	public EditorToolbarPen(Context context) {
		super(context);

		// Sets the inherited type field; every supporter call below passes this value as its first
		// argument, so the pen's stroke and color are read and written under it.
		type = 1;
	}

	/**
	 * 線の太さ を適用します。
	 * @param type　タイプ
	 */
	private void applyStrokeType(int type) {
		// The parameter shadows the field: this.type selects the slot in the supporter, while type
		// is the stroke code, 2 bold, 1 regular, 0 light, as the onClick branches pass them.
		MrswEditorSupporter.getSharedInstance().setStrokeType(this.type,  type);

		// Exactly one button gets the selected background when the code is 0, 1 or 2, and resource
		// 0 removes the background from the others; any other code leaves all three unhighlighted.
		strokeBoldButton.setBackgroundResource(type == 2 ? R.drawable.mrsw_edit_palette_selected : 0);
		strokeRegularButton.setBackgroundResource(type == 1 ? R.drawable.mrsw_edit_palette_selected : 0);
		strokeLightButton.setBackgroundResource(type == 0 ? R.drawable.mrsw_edit_palette_selected : 0);

		// The icon is rebuilt from the values read back from the supporter, not from the argument.
		updatePenIcon();
	}

	/**
	 * 線の色 を適用します。
	 * <p>
	 * @param type　タイプ
	 */
	private void applyColorType(int type) {
		// Color codes are 11 black, 12 red and 13 blue, matching the onClick branches; this.type
		// again selects the slot.
		MrswEditorSupporter.getSharedInstance().setColorType(this.type, type);

		colorBlackButton.setBackgroundResource(type == 11 ? R.drawable.mrsw_edit_palette_selected : 0);
		colorRedButton.setBackgroundResource(type == 12 ? R.drawable.mrsw_edit_palette_selected : 0);
		colorBlueButton.setBackgroundResource(type == 13 ? R.drawable.mrsw_edit_palette_selected : 0);

		updatePenIcon();
	}

	/**
	 * ビューを構成します。
	 */
	private void setupViews() {
		// Stays 0 when the views already exist, so only the first setup passes the platform's
		// short animation time to resetDelayed.
		long delayed = 0;

		// The layout is inflated and the buttons looked up only once; later initialize calls reuse
		// them and only reapply state.
		if (toolbarView == null) {
			inflateToolbar(R.layout.mrsw_toolbar_edit_pen);

			/* 線の太さ */
			strokeBoldButton = (ImageButton) findViewById(R.id.mrsw_button_stroke_bold);
			strokeBoldButton.setOnClickListener(this);

			strokeRegularButton = (ImageButton) findViewById(R.id.mrsw_button_stroke_regular);
			strokeRegularButton.setOnClickListener(this);

			strokeLightButton = (ImageButton) findViewById(R.id.mrsw_button_stroke_light);
			strokeLightButton.setOnClickListener(this);

			/* 線の色 */
			colorBlackButton = (ImageButton) findViewById(R.id.mrsw_button_color_black);
			colorBlackButton.setOnClickListener(this);

			colorRedButton = (ImageButton) findViewById(R.id.mrsw_button_color_red);
			colorRedButton.setOnClickListener(this);

			colorBlueButton = (ImageButton) findViewById(R.id.mrsw_button_color_blue);
			colorBlueButton.setOnClickListener(this);

			/* 元に戻す/やり直し */
			undoButton = (ImageButton) findViewById(R.id.mrsw_button_undo);
			// Undo and redo start with a white tint, which the enable setters below swap for a
			// disabled filter or restore.
			MrswColorUtils.setColorFilter(getContext(), undoButton, R.color.mrsw_white);
			undoButton.setOnClickListener(this);

			redoButton = (ImageButton) findViewById(R.id.mrsw_button_redo);
			MrswColorUtils.setColorFilter(getContext(), redoButton, R.color.mrsw_white);
			redoButton.setOnClickListener(this);
			delayed = getResources().getInteger(android.R.integer.config_shortAnimTime);
		}

		// Reapplies the stored stroke and color on every setup, which also refreshes the palette
		// icon.
		applyStrokeType(MrswEditorSupporter.getSharedInstance().getStrokeType(type));
		applyColorType(MrswEditorSupporter.getSharedInstance().getColorType(type));

		// Undo and redo start disabled on every setup until a caller enables them.
		setEnabledUndoButton(false);
		setEnabledRedoButton(false);
		resetDelayed(delayed);
	}

	/**
	 * 保存されてあるデータのストローク・カラーからアイコンを作成しセットを行います。
	 */
	private void updatePenIcon() {
		int stroke = 0;
		int color = 0;

		// A stored code outside the handled cases leaves stroke or color at 0 when they are passed
		// to getColorFilter.
		switch (MrswEditorSupporter.getSharedInstance().getStrokeType(type)) {
			case 2:
				stroke = R.drawable.mrsw_edit_palette_stroke_bold;
				break;
			case 1:
				stroke = R.drawable.mrsw_edit_palette_stroke_regular;
				break;
			case 0:
				stroke = R.drawable.mrsw_edit_palette_stroke_light;
				break;
		}

		switch (MrswEditorSupporter.getSharedInstance().getColorType(type)) {
			case 11:
				color = R.color.mrsw_black;
				break;
			case 12:
				color = R.color.mrsw_red;
				break;
			case 13:
				color = R.color.mrsw_blue;
				break;
		}

		paletteButton.setImageDrawable(MrswColorUtils.getColorFilter(getContext(), stroke, color));
	}

	/**
	 * このツールバーを初期化します。
	 * <p>
	 * @param animation
	 * @param eventListener エベントリスナー
	 */
	public void initialize(boolean animation, BaseToolbarEditor.EventListener eventListener) {
		// The listener is stored before setupViews and the base initialize, so the trash, undo and
		// redo clicks in onClick can forward to it.
		this.eventListener = eventListener;

		setupViews();
		super.initialize(animation);
	}

	/**
	 * ボタンをクリックした際に呼び出されます。
	 * <p>
	 * @param v ビューです。
	 * オーバーライドすることでカスタマイズすることができます。
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.mrsw_button_draw) {
			/* 描画ツール */
			if (!drawMode) {
				setDrawMode(true);
			}
		} else if (id == R.id.mrsw_button_erase) {
			/* 消去ツール */
			if (drawMode) {
				setDrawMode(false);
			}
		} else if (id == R.id.mrsw_button_palette) {
			/* このツールで利用できる機能をパレットに表示します */
			togglePalette();
		} else if (id == R.id.mrsw_button_trash) {
			/* ゴミ箱 */
			if (eventListener != null) {
				// Passes this toolbar's type value to the removal callback.
				eventListener.onRemoveData(type);
			}
		} else if (id == R.id.mrsw_button_undo) {
			/* 元に戻す */
			if (eventListener != null) {
				eventListener.onUndo();
			}
		} else if (id == R.id.mrsw_button_redo) {
			/* やり直し */
			if (eventListener != null) {
				eventListener.onRedo();
			}
		} else if (id == R.id.mrsw_button_stroke_bold) {
			/* 太線 */
			if (!drawMode) {
				setDrawMode(true);
			}
			applyStrokeType(2);
		} else if (id == R.id.mrsw_button_stroke_regular) {
			/* 中線 */
			if (!drawMode) {
				setDrawMode(true);
			}
			applyStrokeType(1);
		} else if (id == R.id.mrsw_button_stroke_light) {
			/* 細線 */
			if (!drawMode) {
				setDrawMode(true);
			}
			applyStrokeType(0);
		} else if (id == R.id.mrsw_button_color_black) {
			/* 黒色のペンを選択します */
			if (!drawMode) {
				setDrawMode(true);
			}
			applyColorType(11);
		} else if (id == R.id.mrsw_button_color_red) {
			/* 赤色のペンを選択します */
			if (!drawMode) {
				setDrawMode(true);
			}
			applyColorType(12);
		} else if (id == R.id.mrsw_button_color_blue) {
			/* 青色のペンを選択します */
			if (!drawMode) {
				setDrawMode(true);
			}
			applyColorType(13);
		}
	}

	/**
	 * 「redo」ボタンの有効状態 を変更します。
	 * <p>
	 * @param enabled ON：有効　OFF：無効
	 */
	public void setEnabledRedoButton(boolean enabled) {
		// Does nothing before setupViews has found the button; otherwise enabling restores the
		// white tint and disabling applies a destination-out filter with a fixed color value.
		if (redoButton != null) {
			if (enabled) {
				MrswColorUtils.setColorFilter(getContext(), redoButton, R.color.mrsw_white);
			} else {
				redoButton.setColorFilter(-872415232, PorterDuff.Mode.DST_OUT);
			}

			redoButton.setEnabled(enabled);
		}
	}

	/**
	 * 「undo」ボタンの有効状態 を変更します。
	 * <p>
	 * @param enabled ON：有効　OFF：無効
	 */
	public void setEnabledUndoButton(boolean enabled) {
		// Same rules as the redo setter, applied to the undo button.
		if (undoButton != null) {
			if (enabled) {
				MrswColorUtils.setColorFilter(getContext(), undoButton, R.color.mrsw_white);
			} else {
				undoButton.setColorFilter(-872415232, PorterDuff.Mode.DST_OUT);
			}

			undoButton.setEnabled(enabled);
		}
	}

}
