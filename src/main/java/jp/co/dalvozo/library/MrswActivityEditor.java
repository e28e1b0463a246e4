/*
 * Hosts an annotation editor over a page viewer, with pen, note and highlight modes chosen from a
 * floating action menu. Setup runs as a chain of callbacks. onCreate, onDownloadStarted,
 * onDownloadFinished and onSearchFinished each end by posting a message code to messageHandler.
 * onDownloadFinished assigns activityView, which the viewer, the FAB menu and the mode toolbars
 * all use as their parent, so it must run before onSearchFinished and switchMode. Undo/redo stacks
 * and the current mode live in the shared MrswEditorSupporter instance, which the stacks key by
 * the viewer's sheet id.
 */
package jp.co.dalvozo.library;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.co.dalvozo.common.utils.MrswColorUtils;
import jp.co.dalvozo.common.utils.MrswHandlerUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.database.DataBaseManager;
import jp.co.dalvozo.viewer.EditorViewerListener;
import jp.co.dalvozo.viewer.EditorViewerView;
import jp.co.dalvozo.viewer.dialogs.BaseDialog;
import jp.co.dalvozo.viewer.dialogs.DialogInputEditorNote;
import jp.co.dalvozo.viewer.dialogs.MrswDialogSupporter;
import jp.co.dalvozo.viewer.functions.edit.InputDataSet;
import jp.co.dalvozo.viewer.functions.edit.MrswEditorSupporter;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;
import jp.co.dalvozo.viewer.toolbars.BaseToolbarEditor;
import jp.co.dalvozo.viewer.toolbars.EditorToolbarHighlight;
import jp.co.dalvozo.viewer.toolbars.EditorToolbarNote;
import jp.co.dalvozo.viewer.toolbars.EditorToolbarPen;

/**
 * Implements BaseDialog.Listener so that the confirm and note-input dialogs opened here report
 * back through onCallbackDialog and onCancelDialog.
 */
public class MrswActivityEditor extends BaseActivity implements BaseDialog.Listener {
	private static final String TAG = MrswActivityEditor.class.getSimpleName();

	// ****************************************************
	// Protected class
	// ****************************************************
	protected class ViewerComponents implements EditorViewerListener {
		/**
		 * Null until setupViewer runs and again after removeViewer; dialog callbacks and undo/redo
		 * handlers dereference it directly.
		 */
		private EditorViewerView viewerView = null;
		private Rect bounds;
		/**
		 * Stays -1 until setupViewer resolves the current page; it feeds both the sheet id lookup
		 * and layer refreshes after a delete.
		 */
		private int viewNumber = -1;
		private boolean spreadMode = false;

		/**
		 * Depends on spreadMode as well as viewNumber, so after a configuration change the same
		 * page can resolve to a different sheet and therefore to different undo/redo stacks.
		 */
		private String getSheetId2() {
			return libraryManager.getIssueXmlLoader().getSheetId(viewNumber, spreadMode);
		}
		
		/**
		 * Does nothing when no viewer exists; otherwise it takes the view out of activityView
		 * before calling onDetached, then drops the reference.
		 */
		protected void removeViewer() {
			if (viewerView != null) {
				activityView.removeView(viewerView);
				viewerView.onDetached();
				viewerView = null;
			}
		}

		/**
		 * Removes any previous viewer first, so activityView never holds more than one viewer
		 * after a rebuild.
		 */
		protected void setupViewer(Configuration newConfig) {
			removeViewer();
			// Spread mode comes from the configuration, so the page id read next can map to a
			// different view number in each orientation.
			spreadMode = MrswUtils.getSpreadMode(newConfig);

			// 表示位置を取得
			String pageId = DataBaseManager.getCurrentPageId(getApplicationContext());
			viewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(pageId, spreadMode);
			// This first bounds value only covers the gap until the delayed task below replaces
			// it.
			bounds = new Rect(activityView.getLeft(), activityView.getTop(),
					activityView.getRight(), activityView.getBottom());

			// ビューアーの設定
			viewerView = new EditorViewerView(getApplicationContext());
			activityView.addView(viewerView,  new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Binding is deferred by TIME_MEDIUM; the container bounds are read again inside the
			// task, so the viewer is bound with activityView's size at that later time rather than
			// at add time.
			viewerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					bounds = new Rect(
							activityView.getLeft(), activityView.getTop(),
							activityView.getRight(), activityView.getBottom());
					// Passing this as the listener routes the viewer's error, dialog and
					// undo-stack callbacks back into this class.
					viewerView.onBind(viewNumber, spreadMode, bounds, ViewerComponents.this);
					viewerView.onAttached();
				}
			}, libraryManager.TIME_MEDIUM);
		}

		@Override
		public void onError(int errCode) {
			MrswDialogSupporter.showErrorDialog(
					getApplicationContext(), getSupportFragmentManager(), errCode);
		}

		@Override
		public void onShowDialog(int id, Bundle bundle) {
			// Only two request ids are handled: 100 opens a confirm dialog whose answer comes back
			// under action 4 in onCallbackDialog, and 501 opens the note-input dialog as is. Any
			// other id is ignored.
			switch (id) {
			// 確認ダイアログ
			case 100:
				showConfirmDialog(4, bundle);
				break;

			// 付箋入力ダイアログ
			case 501:
				openDialog(id, bundle);
				break;
			}
		}

		/**
		 * Ignored in this activity; lockCanvas has no effect here.
		 */
		@Override
		public void onUpdateLayer(boolean lockCanvas) {
		}

		/**
		 * Only the pen and highlight toolbars have undo/redo buttons. Each call does nothing until
		 * that toolbar has been shown once.
		 */
		@Override
		public void onUpdateStack(boolean enabledUndo, boolean enabledRedo) {
			toolBarComponents.pen.updateUndoRedo(enabledUndo, enabledRedo);
			toolBarComponents.highLight.updateUndoRedo(enabledUndo, enabledRedo);
		}
	}

	/**
	 * The main FAB toggles an overlay (menuView) whose background fades between transparent and
	 * the menu color. The overlay holds three mode buttons, and choosing one closes the overlay
	 * and calls switchMode.
	 */
	class FloatingActionButtonComponents {
		private View menuView;
		private LinearLayout itemMenuLayout;
		private FloatingActionButton fab;
		/**
		 * showFab and hideFab return early while this is false; showMenuItem sets it to true.
		 */
		private boolean menuVisible = true;
		private ValueAnimator showAnimator;
		private ValueAnimator hideAnimator;
		/**
		 * Index 0 is pen, 1 is note and 2 is highlight, one less than the mode numbers passed to
		 * switchMode.
		 */
		private ArrayList<LinearLayout> menuLayouts = new ArrayList<LinearLayout>();

		/**
		 * Only builds the animators. Their listeners write to menuView, which is assigned in
		 * initViews, so neither animator may start before initViews has run.
		 */
		FloatingActionButtonComponents() {
			int colorPrimary = ContextCompat.getColor(getApplicationContext(), R.color.mrsw_background_fab_menu);
			int colorTransparent = ContextCompat.getColor(getApplicationContext(), android.R.color.transparent);

			// ArgbEvaluator interpolates each color channel separately, so the fade also blends
			// the alpha from transparent up to the menu color.
			showAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorTransparent, colorPrimary);
			showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// 背景色を変える
					menuView.setBackgroundColor((Integer)animation.getAnimatedValue());
				}
			});
			showAnimator.setDuration(libraryManager.TIME_SHORT);
			showAnimator.setInterpolator(new LinearInterpolator());

			hideAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorPrimary, colorTransparent);
			hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// 背景色を変える
					menuView.setBackgroundColor((Integer)animation.getAnimatedValue());
				}
			});
			hideAnimator.setDuration(libraryManager.TIME_SHORT);
			hideAnimator.setInterpolator(new LinearInterpolator());
		}

		/**
		 * The FAB is shown only if the caller asks for it and no item was visible yet. Trace from
		 * initViews: by the third call, items 0 and 1 are already VISIBLE, so the loop clears
		 * showFab and showFab() is not called.
		 */
		private void showMenuItem(int menuIndex, boolean showFab) {
			for (LinearLayout view : menuLayouts) {
				if (view.getVisibility() == View.VISIBLE) {
					showFab = false;
					break;
				}
			}

			menuLayouts.get(menuIndex).setVisibility(View.VISIBLE);
			menuVisible = true;

			if (showFab) showFab();
		}

		/**
		 * bringToFront keeps the FAB above views added later, such as the overlay and toolbars.
		 * The slide-in only plays on a change from GONE, so a repeat call does not replay it.
		 */
		private void showFab() {
			if (menuVisible == false) return;

			fab.bringToFront();
			if (fab.getVisibility() == View.GONE) {
				fab.startAnimation(slideInAnimation);
				fab.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Mirrors showFab: it slides out only when the FAB is currently visible.
		 */
		private void hideFab() {
			if (menuVisible == false || fab.getVisibility() == View.GONE) return;

			fab.startAnimation(slideOutAnimation);
			fab.setVisibility(View.GONE);
		}

		/**
		 * isShown is true only while menuView and all its ancestors are visible and attached;
		 * because hideMenu ends at INVISIBLE, this turns false once the hide delay has passed.
		 */
		private boolean isMenuShown() {
			return menuView.isShown();
		}

		/**
		 * The overlay becomes VISIBLE at once and its background fades in; the items slide in only
		 * if they were GONE.
		 */
		private void showMenu() {
			menuView.setVisibility(View.VISIBLE);
			showAnimator.start();

			// メニュー項目を表示
			if (itemMenuLayout.getVisibility() == View.GONE) {
				itemMenuLayout.startAnimation(slideInAnimation);
				itemMenuLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The overlay stays VISIBLE while the background fades out and is set INVISIBLE only after
		 * TIME_SHORT, the same as the animator's duration, so the fade can be seen to its end.
		 */
		private void hideMenu() {
			hideAnimator.start();

			// メニュー項目を非表示
			if (itemMenuLayout.getVisibility() != View.GONE) {
				itemMenuLayout.startAnimation(slideOutAnimation);
				itemMenuLayout.setVisibility(View.GONE);
			}

			menuView.postDelayed(new Runnable() {
				@Override
				public void run() {
					menuView.setVisibility(View.INVISIBLE);
				}
			}, libraryManager.TIME_SHORT);
		}

		/**
		 * Needs activityView to be set. It inflates the overlay, adds it to activityView and wires
		 * the three mode buttons. onSearchFinished calls it on a new instance after removing the
		 * old overlay.
		 */
		protected void initViews() {
			// FAB メインボタン設定
			fab = (FloatingActionButton)findViewById(R.id.mrsw_fab_editor);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMenuShown()) hideMenu();
					else showMenu();
				}
			});

			// FAB メニューボタン設定
			menuView = View.inflate(getBaseContext(), R.layout.mrsw_fab_menu_editor, null);
			// INVISIBLE rather than GONE matches the state hideMenu leaves behind, so isMenuShown
			// reads false at the start.
			menuView.setVisibility(View.INVISIBLE);
			// Tapping the backdrop outside the items closes the menu.
			menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMenu();
				}
			});
			activityView.addView(menuView);
			itemMenuLayout = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_item);
			itemMenuLayout.setVisibility(View.GONE);

			// ペンモード
			LinearLayout menuLayoutPen = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_pen);
			FloatingActionButton btnPen = (FloatingActionButton)menuLayoutPen.findViewById(R.id.mrsw_floating_action_menu_button_pen);
			// The mode button icons are tinted white.
			MrswColorUtils.setColorFilter(getApplicationContext(), btnPen.getDrawable(), R.color.mrsw_white);
			btnPen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMenu();
					switchMode(1);
				}
			});
			// Inserting at explicit indices pins the pen, note and highlight slots that
			// showMenuItem addresses by number.
			menuLayouts.add(0, menuLayoutPen);

			// 付箋モード
			LinearLayout menuLayoutNote = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_note);
			FloatingActionButton btnNote = (FloatingActionButton)menuLayoutNote.findViewById(R.id.mrsw_floating_action_menu_button_note);
			MrswColorUtils.setColorFilter(getApplicationContext(), btnNote.getDrawable(), R.color.mrsw_white);
			btnNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMenu();
					switchMode(2);
				}
			});
			menuLayouts.add(1, menuLayoutNote);

			// ハイライトモード
			LinearLayout menuLayoutHighlight = (LinearLayout)menuView.findViewById(R.id.mrsw_floating_action_menu_layout_highlight);
			FloatingActionButton btnHighlight = (FloatingActionButton)menuLayoutHighlight.findViewById(R.id.mrsw_floating_action_menu_button_highlight);
			MrswColorUtils.setColorFilter(getApplicationContext(), btnHighlight.getDrawable(), R.color.mrsw_white);
			btnHighlight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideMenu();
					switchMode(3);
				}
			});
			menuLayouts.add(2, menuLayoutHighlight);

			// 初期設定は3個とも
			showMenuItem(0, false);
			showMenuItem(1, false);
			showMenuItem(2, true);
		}
	}

	/**
	 * Each showToolbar call replaces its previous toolbar in activityView with a new one and
	 * stores it in the field. updateUndoRedo acts on the most recent toolbar.
	 */
	class ToolBarComponents {
		// ペン用ツールバー
		class PenComponents {
			/**
			 * Null until the first showToolbar call; updateUndoRedo checks for this.
			 */
			private EditorToolbarPen toolbar;
			/**
			 * One listener is kept for the life of this component and handed to every toolbar
			 * instance that showToolbar creates.
			 */
			private final BaseToolbarEditor.EventListener eventListener = new BaseToolbarEditor.EventListener() {
				// 元に戻す
				@Override
				public void onUndo() {
					// Undo pops the supporter's stack for the current sheet. The button states are
					// then read from the supporter after the pop, so they reflect the new stack
					// depth, and finally the layer is redrawn from the returned inputs.
					MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
					InputDataSet lastInputs = supporter.undoStack(viewerComponents.getSheetId2());
					updateUndoRedo(supporter.isEnabledUndo(), supporter.isEnabledRedo());

					viewerComponents.viewerView.updateEditorLayer(lastInputs);
				}
				
				// やり直す
				@Override
				public void onRedo() {
					MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
					InputDataSet lastInputs = supporter.redoStack(viewerComponents.getSheetId2());
					updateUndoRedo(supporter.isEnabledUndo(), supporter.isEnabledRedo());

					viewerComponents.viewerView.updateEditorLayer(lastInputs);
				}
				
				// データ削除
				@Override
				public void onRemoveData(int type) {
					// Opens a confirm dialog naming the data type; the deletion itself runs in
					// onCallbackDialog under action 5.
					showDeleteDialog(type);
				}
				
				// エディターモードを終了
				@Override
				public void onClose() {
					// switchMode hides the FAB when a mode is entered; closing the toolbar brings
					// it back, if the FAB menu exists.
					cancelToast();
					if (fabComponents != null) fabComponents.showFab();
				}
			};

			/**
			 * Removes the previous instance before adding a new one, so repeated mode switches do
			 * not stack toolbars; adding it last draws it above the viewer and overlay.
			 */
			protected void showToolbar() {
				if (toolbar != null) activityView.removeView(toolbar);
				toolbar = new EditorToolbarPen(getApplicationContext());
				toolbar.initialize(true, eventListener);
				activityView.addView(toolbar);
			}

			protected void updateUndoRedo(boolean enabledUndo, boolean enabledRedo) {
				if (toolbar != null) {
					toolbar.setEnabledUndoButton(enabledUndo);
					toolbar.setEnabledRedoButton(enabledRedo);
				}
			}
		}

		// 付箋モード用ツールバー
		class NoteComponents {
			/**
			 * Undo and redo do nothing in note mode, and this component has no updateUndoRedo, so
			 * onUpdateStack never touches it.
			 */
			private EditorToolbarNote toolbar;
			private final BaseToolbarEditor.EventListener eventListener = new BaseToolbarEditor.EventListener() {
				// 元に戻す
				@Override
				public void onUndo() {
				}

				// やり直す
				@Override
				public void onRedo() {
				}

				// データ削除
				@Override
				public void onRemoveData(int type) {
					showDeleteDialog(type);
				}
				
				// エディターモードを終了
				@Override
				public void onClose() {
					cancelToast();
					if (fabComponents != null) fabComponents.showFab();
				}
			};

			protected void showToolbar() {
				if (toolbar != null) activityView.removeView(toolbar);
				toolbar = new EditorToolbarNote(getApplicationContext());
				toolbar.initialize(true, eventListener);
				activityView.addView(toolbar);
			}
		}

		// ハイライトモード用ツールバー
		class HighLightComponents {
			/**
			 * Uses the same supporter stacks and sheet id as the pen toolbar, so undo/redo here
			 * follows the same order: pop, refresh buttons, redraw.
			 */
			private EditorToolbarHighlight toolbar;
			private final BaseToolbarEditor.EventListener eventListener = new BaseToolbarEditor.EventListener() {
				// 元に戻す
				@Override
				public void onUndo() {
					MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
					InputDataSet lastInputs = supporter.undoStack(viewerComponents.getSheetId2());
					updateUndoRedo(supporter.isEnabledUndo(), supporter.isEnabledRedo());

					viewerComponents.viewerView.updateEditorLayer(lastInputs);
				}
				
				// やり直す
				@Override
				public void onRedo() {
					MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
					InputDataSet lastInputs = supporter.redoStack(viewerComponents.getSheetId2());
					updateUndoRedo(supporter.isEnabledUndo(), supporter.isEnabledRedo());

					viewerComponents.viewerView.updateEditorLayer(lastInputs);
				}
				
				// データ削除
				@Override
				public void onRemoveData(int type) {
					showDeleteDialog(type);
				}
				
				// エディターモードを終了
				@Override
				public void onClose() {
					cancelToast();
					if (fabComponents != null) fabComponents.showFab();
				}
			};

			protected void showToolbar() {
				if (toolbar != null) activityView.removeView(toolbar);
				toolbar = new EditorToolbarHighlight(getApplicationContext());
				toolbar.initialize(true, eventListener);
				activityView.addView(toolbar);
			}

			protected void updateUndoRedo(boolean enabledUndo, boolean enabledRedo) {
				if (toolbar != null) {
					toolbar.setEnabledUndoButton(enabledUndo);
					toolbar.setEnabledRedoButton(enabledRedo);
				}
			}
		}

		/**
		 * Each mode component is created once with this object; its toolbar view is created only
		 * when showToolbar is called.
		 */
		public PenComponents pen = new PenComponents();
		public NoteComponents note = new NoteComponents();
		public HighLightComponents highLight = new HighLightComponents();
	}

	// ****************************************************
	// Private variable
	// ****************************************************
	private ViewGroup activityView;
	/**
	 * viewerComponents is set in onDownloadFinished and fabComponents in onSearchFinished; the
	 * null checks in switchMode and the toolbar close handlers cover calls made before then.
	 */
	private ViewerComponents viewerComponents = null;
	private FloatingActionButtonComponents fabComponents = null;
	private ToolBarComponents toolBarComponents = null;

	public MrswActivityEditor() {
		// The handler is created in the constructor so that it exists before onCreate posts the
		// first message.
		messageHandler = new BaseActivity.PrivateHandler(this);
	}

	// ****************************************************
	// Private method
	// ****************************************************
	private void cancelToast() {
	}

	/**
	 * Hides the FAB, swaps in the toolbar and title for the mode, and then, if the mode differs
	 * from the supporter's, commits pending input before telling the viewer. Mode numbers other
	 * than 1 to 3 show no toolbar. For example, if the supporter already holds the requested mode,
	 * there is no commit and only the undo/redo buttons are refreshed.
	 */
	private void switchMode(int modeNew) {
		if (fabComponents != null) {
			// FAB ボタンを隠す
			fabComponents.hideFab();
		}

		// 状態を変更
		ActionBar appBar = getSupportActionBar();
		// The action bar exists only after onDownloadStarted has installed the toolbar; without
		// it, no mode toolbar or title is set.
		if (toolBarComponents != null && appBar != null) {
			switch (modeNew) {
			// ペンモード
			case 1: {
				toolBarComponents.pen.showToolbar();
				appBar.setTitle(getString(R.string.mrsw_editor_title_format,
						getString(R.string.mrsw_editor_data_type_pen)));
				break;
			}

			// 付箋モード
			case 2: {
				toolBarComponents.note.showToolbar();
				appBar.setTitle(getString(R.string.mrsw_editor_title_format,
						getString(R.string.mrsw_editor_data_type_note)));
				break;
			}

			// ハイライトモード
			case 3: {
				toolBarComponents.highLight.showToolbar();
				appBar.setTitle(getString(R.string.mrsw_editor_title_format,
						getString(R.string.mrsw_editor_data_type_highlight)));
				break;
			}
			}
		}

		if (viewerComponents != null) {
			MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
			if (modeNew != supporter.getModeType()) {
				// The commit happens before the viewer changes mode, so input made in the old mode
				// is saved under that mode.
				supporter.commitInputDataSet(getApplicationContext());
				viewerComponents.viewerView.setModeType(modeNew, viewerComponents.viewNumber, true);
			}

			boolean enabledUndo = supporter.isEnabledUndo();
			boolean enabledRedo = supporter.isEnabledRedo();
			// Going through onUpdateStack refreshes both the pen and highlight toolbars from the
			// supporter's current state.
			viewerComponents.onUpdateStack(enabledUndo, enabledRedo);
		}
	}

	private void showDeleteDialog(final int dataType) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", dataType);

		String message;
		// Types 1 to 3 put the data type's name into the message; any other value falls back to
		// the erase-all message.
		switch (dataType) {
		case 1:
			message = getString(R.string.mrsw_editor_message_format_delete_all,
					getString(R.string.mrsw_editor_data_type_pen));
			break;

		case 2:
			message = getString(R.string.mrsw_editor_message_format_delete_all,
					getString(R.string.mrsw_editor_data_type_note));
			break;

		case 3:
			message = getString(R.string.mrsw_editor_message_format_delete_all,
					getString(R.string.mrsw_editor_data_type_highlight));
			break;

		default:
			message = getString(R.string.mrsw_editor_message_erase_all);
		}
		bundle.putString("message", message);

		showConfirmDialog(5, bundle);
	}

	// ****************************************************
	// Override method
	// ****************************************************
	@Override
	protected void finishWithResult(Bundle data) {
		// Pending input is committed and the supporter's mode reset to 0 before finish, so a later
		// switchMode with a real mode sees a change and sets the viewer's mode.
		super.finishWithResult(data);

		MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
		supporter.commitInputDataSet(getApplicationContext());
		supporter.setModeType(0);

		MrswLogSupporter.postLogMenuEnd(getApplicationContext(), null, false);
		finish();
	}
	
	@Override
	protected void onDownloadStarted() {
		// ツールバーを設定
		Toolbar toolbar = (Toolbar)findViewById(R.id.mrsw_menu_top);
		if (toolbar != null) {
			toolbar.setTitle(R.string.mrsw_activity_title_editor);
			toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.mrsw_white));
			toolbar.setNavigationIcon(MrswColorUtils.getColorFilter(getApplicationContext(),
					R.drawable.mrsw_menu_back, R.color.mrsw_white));
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackPressed();
				}
			});

			setSupportActionBar(toolbar);
		}
		MrswHandlerUtils.sendMessage(messageHandler, 65540);
	}

	@Override
	protected void onDownloadFinished() {
		activityView = (ViewGroup)findViewById(R.id.mrsw_layout_activity_view);
		int color = libraryManager.getScreenBackgroundColor(getApplicationContext());
		activityView.setBackgroundColor(color);

		// ツールバー
		if (toolBarComponents == null) toolBarComponents = new ToolBarComponents();

		// ビューアー
		if (viewerComponents == null) viewerComponents = new ViewerComponents();
		viewerComponents.setupViewer(getResources().getConfiguration());

		MrswHandlerUtils.sendMessage(messageHandler, 65552);
	}

	@Override
	protected void onSearchFinished() {
		// FAB メニューの初期化
		if (fabComponents != null) activityView.removeView(fabComponents.menuView);
		fabComponents = new FloatingActionButtonComponents();
		fabComponents.initViews();

		MrswHandlerUtils.sendMessage(messageHandler, 65689);
	}

	@Override
	protected void onWatermarkChanged() {
		// エディターモードを再設定
		MrswEditorSupporter supporter = MrswEditorSupporter.getSharedInstance();
		switchMode(supporter.getModeType());

		// チュートリアルを表示
		MrswDialogSupporter.showTutorialDialog(getSupportFragmentManager(), 2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) item is handled like back; other items go to the superclass.
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		}

		if (result == false) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		finishWithResult(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mrsw_activity_editor);

		// Posts the first message of the setup chain.
		MrswHandlerUtils.sendMessage(messageHandler, 65539);
	}

	@Override
	public void onCreateDialog(View layout) {
	}

	@Override
	public void onDestroyDialog(View layout) {
	}
	
	@Override
	public void onCallbackDialog(Bundle data, int button) {
		switch (data.getInt("type", 0)) {
		// 確認ダイアログ
		case 100: {
			switch (data.getInt("action", 0)) {
			case 4: {
				if (button == DialogInterface.BUTTON_POSITIVE) {
					int identity = data.getInt("inputId");
					viewerComponents.viewerView.clearInterceptAction(identity);
				}
				break;
			}

			case 5: {
				if (button == DialogInterface.BUTTON_POSITIVE && viewerComponents != null) {
					viewerComponents.viewerView.updateEditorLayer(viewerComponents.viewNumber, true);
				}
				libraryManager.refreshStorageFlag();
				break;
			}
			}
			break;
		}

		// 付箋属性
		case 501: {
			switch (data.getInt("action", 0)) {
			case 100: {
				String value = data.getString("inputText", "");
				int identity = data.getInt("inputId", -1);
				if (identity == -1) {
					Point location = new Point(
							data.getInt("positionX", 0),
							data.getInt("positionY", 0));

					viewerComponents.viewerView.createInputNote(value, location);
					break;
				}
				viewerComponents.viewerView.updateInputNote(identity, value);
				break;
			}
			}
			break;
		}
		}
	}

	@Override
	public void onCancelDialog(String tag) {
		if (tag.equals(DialogInputEditorNote.TAG)) {
			viewerComponents.viewerView.clearInterceptAction();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Posts the same handler message that onDownloadStarted posts.
		MrswHandlerUtils.sendMessage(messageHandler, 65540);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
