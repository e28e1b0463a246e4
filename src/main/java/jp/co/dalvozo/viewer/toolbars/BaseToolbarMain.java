/*
 * Base for the main toolbars, with an optional layout that slides by its own height under a row of
 * main buttons. toggleOptional alternates between showing and hiding using showOptionalNext and
 * skips clicks while animating. resetDelayed later puts the optional layout in its shown state
 * without animation. The constructor stores the MrswLibraryManager instance in a static field
 * shared by all subclasses.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public abstract class BaseToolbarMain extends BaseToolbar
{
	private static final String TAG = BaseToolbarMain.class.getSimpleName();
	
	protected static MrswLibraryManager libraryManager = null;
	
	protected View mainLayout;
	protected View optionalLayout;
	
	protected ImageButton optionalButton = null;
	
	private boolean showOptionalNext = true;
	
	public BaseToolbarMain(Context context) {
		super(context);
		libraryManager = MrswLibraryManager.getInstance();
	}
	
	protected void toggleOptional() {
		if (animating == false) {
			if (showOptionalNext)
				showOptional();
			else
				hideOptional();
			
			showOptionalNext = !showOptionalNext;
			
			// Recolors the optional button from the new value of showOptionalNext.
			MrswColorUtils.setColorFilter(getContext(), optionalButton, showOptionalNext);
		}
	}
	
	protected void inflateToolbar(int resourceId) {
		// ツールバー本体の読み込み
		toolbarView = View.inflate(getContext(), resourceId, null);
		// しまうボタン
		ImageButton button = (ImageButton)toolbarView.findViewById(R.id.mrsw_button_stash_away);
		MrswColorUtils.setColorFilter(getContext(), button, R.color.mrsw_colorPrimary);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hide(true);
			}
		});
		
		addView(toolbarView);
		
		// オプションのレイアウト
		optionalLayout = toolbarView.findViewById(R.id.mrsw_layout_optional);
		optionalLayout.setOnTouchListener(touchBlocker);
		optionalLayout.setVisibility(INVISIBLE);
		
		// メインのボタンを含むレイアウト
		mainLayout = toolbarView.findViewById(R.id.mrsw_layout_main);
		mainLayout.setOnTouchListener(touchBlocker);
		mainLayout.bringToFront();
		
		// ボタンの色の設定
		optionalButton = (ImageButton)mainLayout.findViewById(R.id.mrsw_button_optional);
		MrswColorUtils.setPrimaryColorFilter(getContext(), optionalButton);
		optionalButton.setOnClickListener(this);
	}
	
	protected void resetDelayed(long delay) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setOptionalVisible(false);
			}
		}, delay);
	}
	
	/**
	 * The parameter shadows the animating field, so inside this method it means the caller's
	 * choice, not the animation state. With false, the layout gets an absolute offset of its own
	 * height, becomes visible, and the next toggle hides it.
	 */
	protected void setOptionalVisible(boolean animating) {
		if (optionalLayout != null) {
			if (animating) {
				optionalLayout.animate().translationYBy(optionalLayout.getHeight()).setListener(animatorListener);
			} else {
				optionalLayout.setTranslationY(optionalLayout.getHeight());
				optionalLayout.setVisibility(VISIBLE);
				
				showOptionalNext = false;
			}
		}
	}
	
	/**
	 * Moves up by one height relative to the current offset; with a null layout it does nothing.
	 */
	protected void hideOptional() {
		if (optionalLayout != null)
			optionalLayout.animate().translationYBy(-optionalLayout.getHeight()).setListener(animatorListener);
	}
	
	protected void showOptional() {
		setOptionalVisible(true);
	}
	
}
