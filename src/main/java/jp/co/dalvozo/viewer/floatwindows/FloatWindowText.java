package jp.co.dalvozo.viewer.floatwindows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;

import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.widgets.MrswPopupWindow;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.mecl.AnchorInfo;
import jp.co.dalvozo.mecl.MrswMeCLConstants;
import jp.co.dalvozo.mecl.SheetInfo;
import jp.co.dalvozo.viewer.functions.speech.MrswSpeechSupporter;
import jp.co.dalvozo.viewer.functions.speech.SpeechListener;

/**
 * Floating window that shows an article laid out by MeCL, one sheet per pager page. Mode 1 shows
 * the text; mode 2 reads it aloud, and with speech highlighting also shows it with the spoken
 * range marked, following it across sheets. A long press and drag selects text and opens a menu
 * for search, web and dictionary; a tap on an anchor opens it.
 */
public class FloatWindowText extends BaseFloatWindow {
	private static final int SELECTION_COLOR = 0x553F51B5;
	private static final int SPEECH_COLOR = 0x66FFEB3B;

	/** スライダー表示用アダプタ. */
	private SheetPagerAdapter pagerAdapter = null;

	/** Pages built by the adapter, keyed by sheet number (1-based). */
	private final SparseArray<SheetView> sheetViews = new SparseArray<SheetView>();

	/** Size of the area MeCL lays the text out in: the frame without the padding. */
	private int sheetWidth = 0;
	private int sheetHeight = 0;

	/** Text position the next layout opens at: the top of the sheet last shown. */
	private int textPosition = 0;

	/** Spoken range and the sheet it starts on; -1 while nothing is highlighted. */
	private final int[] speechRange = new int[] { -1, -1 };
	private int speechSheetNo = -1;

	/** Page holding the text selection, and whether a drag is still extending it. */
	private SheetView selectionView = null;
	private boolean selecting = false;
	private A_PopupWindow selectionMenu = null;

	/** ページ変化を検知するリスナ */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(final int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					pagerComponents.guide.updateGuideVisibility();
					break;

				case ViewPager.SCROLL_STATE_SETTLING:
					pagerComponents.guide.hideGuides();
					break;

				case ViewPager.SCROLL_STATE_IDLE:
					pagerComponents.guide.hideGuides();
					onSheetShown(getCurrentSheetNo());
					updateScrollPosition();
					break;

				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {
		}
	};

	/** 読み上げイベントリスナ */
	private final SpeechListener speechListener = new SpeechListener() {
		@Override
		public void onPlay() {
			windowComponents.listener.onChangedActionSpeech(MrswSpeechSupporter.ACTION_CODE_PLAY);
		}

		@Override
		public void onStop() {
			showSpeechRange(-1, -1);
			windowComponents.listener.onChangedActionSpeech(MrswSpeechSupporter.ACTION_CODE_STOP);
		}

		@Override
		public void onPause() {
			windowComponents.listener.onChangedActionSpeech(MrswSpeechSupporter.ACTION_CODE_PAUSE);
		}

		@Override
		public void onUpdateRange(final int startTextPos, final int endTextPos) {
			// Called on the playback thread; only a window on screen shows the range.
			if (isEnabledSpeechHighlight) {
				post(new Runnable() {
					@Override
					public void run() {
						showSpeechRange(startTextPos, endTextPos);
					}
				});
			}
		}

		@Override
		public void onUpdateTextPosition(final int currentTextPos) {
			// The page viewer follows the range being read.
			String rangeId = getIssueXmlLoader().getRangeIDByTextPosition(windowComponents.article.assetId, currentTextPos);

			if (rangeId != null && !rangeId.equals(windowComponents.article.rangeId)) {
				windowComponents.article.rangeId = rangeId;

				ArrayList<String> rangeIds = new ArrayList<String>();
				rangeIds.add(rangeId);
				windowComponents.listener.onChangeRange(windowComponents.article.assetId, rangeIds);
			}
		}
	};

	/**
	 * シート表示用ページャアダプタ
	 */
	private class SheetPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			SheetView view = (SheetView) object;

			view.dispose();
			sheetViews.remove(view.sheetNo);
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return pagerComponents.position.pageCount;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			SheetView view = new SheetView(getContext(), pagerComponents.mapPosition(position) + 1);

			sheetViews.put(view.sheetNo, view);
			container.addView(view);

			return view;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}
	}

	/**
	 * One sheet drawn as a bitmap, with the selection and the spoken range over it. Coordinates
	 * given to MeCL are in the bitmap, which sits inside the view's padding.
	 */
	private class SheetView extends View {
		private final int sheetNo;
		private Bitmap bitmap = null;
		private Rect[] selectedRects = null;
		private final int[] selectedRange = new int[2];
		private Rect[] speechRects = null;
		private float startX;
		private float startY;
		private final Paint paint = new Paint();
		private final Rect drawRect = new Rect();
		private final GestureDetector gestureDetector;

		public SheetView(Context context, int sheetNo) {
			super(context);
			this.sheetNo = sheetNo;
			this.setPadding(padding, padding, padding, padding);

			SheetInfo sheet = meclSupporter.getSheetInfoByIndex(sheetNo);

			if (sheet != null) {
				this.bitmap = meclSupporter.getSheetBitmap(sheet, sheetWidth, sheetHeight);
			}

			this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					tapAnchor((int) (e.getX() - getPaddingLeft()), (int) (e.getY() - getPaddingTop()));
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// The pager must not take the drag that extends the selection.
					clearSelection();
					selecting = true;
					selectionView = SheetView.this;
					startX = e.getX() - getPaddingLeft();
					startY = e.getY() - getPaddingTop();
					pagerComponents.view.setInterceptDisallowed(true);
					select(startX, startY);
				}
			});

			updateSpeechRects();
		}

		public void dispose() {
			if (this.bitmap != null) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
		}

		private void select(float x, float y) {
			composeSheet(this.sheetNo);
			this.selectedRects = meclSupporter.getSelectedArea((int) startX, (int) startY, (int) x, (int) y, null, this.selectedRange);
			invalidate();
		}

		private void updateSpeechRects() {
			this.speechRects = null;

			if (this.sheetNo == speechSheetNo) {
				composeSheet(this.sheetNo);
				this.speechRects = meclSupporter.getTextRangeArea(speechRange[0], speechRange[1], null, null);
			}

			invalidate();
		}

		/**
		 * Opens the selection menu beside the selected text, in screen coordinates.
		 */
		private void showSelectionMenu() {
			if (this.selectedRects == null) {
				return;
			}

			final String text = meclSupporter.getTextRangeStr(this.selectedRange[0], this.selectedRange[1]);
			int[] location = new int[2];
			Rect bounds = new Rect(this.selectedRects[0]);

			for (Rect rect : this.selectedRects) {
				bounds.union(rect);
			}

			getLocationOnScreen(location);
			bounds.offset(location[0] + getPaddingLeft(), location[1] + getPaddingTop());

			selectionMenu = new A_PopupWindow(this, bounds);

			// The in-book search needs the issue's strings, as the drawer's search item does.
			if (libraryManager.hasString()) {
				selectionMenu.addWindowItem(createMenuItem(R.string.mrsw_floatwindow_text_search, 1, text));
			}

			selectionMenu.addWindowItem(createMenuItem(R.string.mrsw_floatwindow_text_web, 2, text));

			if (!TextUtils.isEmpty(libraryManager.getServiceUriDictionary())) {
				selectionMenu.addWindowItem(createMenuItem(R.string.mrsw_floatwindow_text_dictionary, 3, text));
			}

			selectionMenu.setDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					clearSelection();
				}
			});
			selectionMenu.show();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(getPaddingLeft(), getPaddingTop());

			if (this.bitmap != null) {
				canvas.drawBitmap(this.bitmap, 0, 0, null);
			}

			drawRects(canvas, this.speechRects, SPEECH_COLOR);
			drawRects(canvas, this.selectedRects, SELECTION_COLOR);
		}

		private void drawRects(Canvas canvas, Rect[] rects, int color) {
			if (rects != null) {
				this.paint.setColor(color);

				for (Rect rect : rects) {
					this.drawRect.set(rect);
					canvas.drawRect(this.drawRect, this.paint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			this.gestureDetector.onTouchEvent(event);

			if (selecting && selectionView == this) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_MOVE:
						select(event.getX() - getPaddingLeft(), event.getY() - getPaddingTop());
						break;

					case MotionEvent.ACTION_UP:
						selecting = false;
						showSelectionMenu();
						break;

					case MotionEvent.ACTION_CANCEL:
						clearSelection();
						break;

					default:
						break;
				}
			}

			// Every touch is taken, so the window does not close on a touch inside a page.
			return true;
		}

		/**
		 * Links inside the article move to their sheet, notes are shown as a message, and other
		 * anchors go to the listener.
		 */
		private void tapAnchor(int x, int y) {
			composeSheet(this.sheetNo);

			AnchorInfo anchor = meclSupporter.getAnchorInfo(x, y);

			if (anchor != null) {
				switch (anchor.getAttrType()) {
					case AnchorInfo.LABEL:
					case AnchorInfo.TEXT_POSITION:
						int targetSheetNo = meclSupporter.getSheetNoFromTextPosition(anchor.getTextPos());

						if (targetSheetNo > 0) {
							pagerComponents.view.setCurrentPage(targetSheetNo - 1, true);
						}
						break;

					case AnchorInfo.NOTE:
					case AnchorInfo.ALTINFO:
						windowComponents.listener.onShowMessageDialog(anchor.getAttrText());
						break;

					default:
						windowComponents.listener.onTapAnchor(anchor);
						break;
				}
			}
		}
	}

	/**
	 * コンストラクタです.
	 *
	 * @param context
	 *            Contextインスタンス.
	 */
	public FloatWindowText(final Context context) {
		super(context);
	}

	private MrswIssueXmlLoader getIssueXmlLoader() {
		return libraryManager.getIssueXmlLoader();
	}

	/**
	 * Start of the article's current range, or of the text when the article names no range.
	 */
	private int getRangeStart() {
		int start = 0;

		if (windowComponents.article.rangeId != null) {
			start = getIssueXmlLoader().getRangeStart(windowComponents.article.assetId, windowComponents.article.rangeId);
		}

		return start;
	}

	private int getCurrentSheetNo() {
		return pagerComponents.mapPosition(pagerComponents.view.getCurrentPage()) + 1;
	}

	/**
	 * MeCL answers position queries for the sheet it composed last, so a page composes its own
	 * sheet again before asking.
	 */
	private void composeSheet(int sheetNo) {
		if (meclSupporter.getArticleSheetNo() != sheetNo) {
			meclSupporter.getSheetInfoByIndex(sheetNo);
		}
	}

	/**
	 * Lays the article out in the frame without its padding and composes the sheet holding
	 * textPosition. Also sets the article as MeCL's text, which speech reads.
	 */
	private SheetInfo layoutArticle() {
		sheetWidth = windowComponents.frame.bounds.width() - padding * 2;
		sheetHeight = windowComponents.frame.bounds.height() - padding * 2;

		return meclSupporter.getSheetInfoByTextPosition(windowComponents.source.getSrc(), windowComponents.source.getMeCLTables(), sheetWidth, sheetHeight, textPosition);
	}

	/**
	 * A settled sheet becomes the article's current range, and the page viewer is told which
	 * ranges it shows.
	 */
	private void onSheetShown(int sheetNo) {
		String assetId = windowComponents.article.assetId;
		int top = meclSupporter.getTopTextPositionByPageIndex(sheetNo);
		int last = meclSupporter.getLastTextPositionByPageIndex(sheetNo);
		String rangeId = getIssueXmlLoader().getRangeIDByTextPosition(assetId, top);

		textPosition = top;

		if (rangeId != null) {
			windowComponents.article.rangeId = rangeId;
		}

		windowComponents.listener.onChangeRange(assetId, getIssueXmlLoader().getRangeIdListByTextPositionRange(assetId, top, last));
	}

	/**
	 * Marks the spoken range and turns to its sheet; a start of -1 clears the mark.
	 */
	private void showSpeechRange(int start, int end) {
		speechRange[0] = start;
		speechRange[1] = end;
		speechSheetNo = (start >= 0) ? meclSupporter.getSheetNoFromTextPosition(start) : -1;

		// Until the pager is built there is no page to mark.
		if (pagerAdapter != null) {
			if (speechSheetNo > 0 && speechSheetNo != getCurrentSheetNo()) {
				pagerComponents.view.setCurrentPage(speechSheetNo - 1, true);
			}

			for (int i = 0; i < sheetViews.size(); i++) {
				sheetViews.valueAt(i).updateSpeechRects();
			}
		}
	}

	private MrswPopupWindow.PopupWindowItem createMenuItem(int titleId, final int mode, final String text) {
		MrswPopupWindow.PopupWindowItem item = new MrswPopupWindow.PopupWindowItem();

		item.setTitle(getContext().getString(titleId));
		item.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clearSelection();
				windowComponents.listener.onSelectedText(mode, text);
			}
		});

		return item;
	}

	private void clearSelection() {
		selecting = false;

		if (selectionView != null) {
			selectionView.selectedRects = null;
			selectionView.invalidate();
			selectionView = null;
		}

		if (selectionMenu != null) {
			A_PopupWindow menu = selectionMenu;

			selectionMenu = null;
			menu.dismiss();
		}
	}

	private void disposeSheets() {
		for (int i = 0; i < sheetViews.size(); i++) {
			sheetViews.valueAt(i).dispose();
		}

		sheetViews.clear();
	}

	private void startSpeech(int position) {
		// Closing a speech window cancels speech, and nothing else lifts that.
		MrswSpeechSupporter.setCancel(false);
		MrswSpeechSupporter.play(getContext(), position, getIssueXmlLoader().getRangeEnd(windowComponents.article.assetId, null));
	}

	/**
	 * Reads from the start of the article's current range to the end of the text.
	 */
	public void playSpeech() {
		startSpeech(getRangeStart());
	}

	/**
	 * Resumes from where reading paused.
	 */
	public void restartSpeech() {
		int position = MrswSpeechSupporter.getPlayingPosition();

		startSpeech((position >= 0) ? position : getRangeStart());
	}

	public void stopSpeech() {
		MrswSpeechSupporter.stop();
	}

	@Override
	protected void onBeforeMove() {
		clearSelection();
	}

	@Override
	protected void onPagerTouch() {
		// A new touch on the pages drops the previous selection.
		if (!selecting) {
			clearSelection();
		}
	}

	@Override
	protected void onDelayedHide() {
		// The frame may have a new size: the text is laid out again from the sheet last shown.
		disposeSheets();

		SheetInfo sheet = layoutArticle();

		if (sheet != null) {
			pagerComponents.position.pageCount = meclSupporter.getArticleSheetCount();
			pagerComponents.position.initialPage = sheet.getSheetNo() - 1;

			pagerAdapter = new SheetPagerAdapter();
			pagerComponents.view.createPager(pagerAdapter, pageChangeListener);
			pagerComponents.guide.showGuides();

			updateScrollPosition();
		} else {
			windowComponents.listener.onError(SheetInfo.MECL_ERR_NO_DATA);
		}

		hideIndicator();
	}

	@Override
	public void dispose() {
		clearSelection();
		disposeSheets();
		meclSupporter.clearMeCL();
	}

	@Override
	public void initialize(final MrswArticleComponents articleComponents, final int mode, final Rect frame, final Rect screenBounds, final boolean pending, final Listener listener) {
		super.initialize(articleComponents, mode, frame, screenBounds, pending, listener);

		windowComponents.source = getIssueXmlLoader().getAssetSource(windowComponents.article.assetId);
		meclSupporter.setCharSize(libraryManager.getPreferences().getCharSize());

		if (windowComponents.frame.pending) {
			computeFrameRect(windowComponents.frame.bounds);
		}

		applyFrame(windowComponents.frame.bounds, false);

		textPosition = getRangeStart();
		layoutArticle();

		// Shown text goes to the pager once the window is laid out; speech without highlighting
		// has no window on screen.
		if (windowComponents.isTextMode() || isEnabledSpeechHighlight) {
			// Horizontal lines follow each other downwards and vertical ones leftwards; the sheets
			// are paged the same way.
			pagerComponents = new PagerComponents(meclSupporter.getArticleDirection() == MrswMeCLConstants.DIRECTION_VERTICAL ? "right" : "top");
			pagerComponents.view.removeViewsAndScheduleHide();
		}

		if (windowComponents.isTtsMode()) {
			MrswSpeechSupporter.setListener(speechListener);
			playSpeech();
		}
	}
}
