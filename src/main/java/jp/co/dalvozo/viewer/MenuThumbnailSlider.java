/*
 * Shows one thumbnail per sheet in a horizontal strip that the host scrolls through onSwipe, with
 * a scroll indicator bar along the bottom. Thumbnails sit edge to edge, in index order when the
 * spine value is 0 and reversed otherwise. Only those within ten places of the current or previous
 * index are attached; the rest are swapped for fresh, unattached views. When a swipe ends, the
 * thumbnail at the strip's centre becomes current and the scroll snaps back inside the content
 * with a short slide. initialize must run first; it reads the sheet count and builds every
 * thumbnail.
 */
package jp.co.dalvozo.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.widgets.MrswScrollPositionView;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;

public class MenuThumbnailSlider extends FrameLayout implements MenuThumbnailListener.ViewerEventListener {

	private static final String logTag = MenuThumbnailSlider.class.getSimpleName();
	
	private MrswScrollPositionView scrollPositionView = null;		//!< スクロールポジション表示
	private MenuThumbnailView[] thumbnailViews = null;				//!< サムネイルビュー配列
	private int currentIndex = -1;	//!< 現在の位置
	private int previousIndex = -2;
	/**
	 * May hold an id with no thumbnail, which getThumbnail then treats as none.
	 */
	private int selectedIndex = -1;
	/**
	 * Cleared by rebuildThumbnails so the next layout re-centres on the current thumbnail.
	 */
	private boolean layoutDone = false;
	
	private int sheetCount = 0;		//!< シート総数
	private MenuThumbnailListener.SliderEventListener eventListener = null;
	
	private final MrswLibraryManager libraryManager = MrswLibraryManager.getInstance();
	
	/**
	 * Keeps views attached within ten places of either index. Example: current 30 and previous 25
	 * keep 15 to 40 attached. previousIndex starts at -2 and the first change sets it to -1, so 0
	 * to 9 also stay attached then. A detached view is replaced rather than nulled, because
	 * onLayout lays out every entry without a null check.
	 */
	private final Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			if (thumbnailViews != null) {
				for (int i=0; i<thumbnailViews.length; ++i) {
					int currentDistance = Math.abs(currentIndex-i);
					int previousDistance = Math.abs(previousIndex-i);
					MenuThumbnailView thumbnailView = thumbnailViews[i];
					
					if (thumbnailView != null) {
						if (currentDistance <= 10 || previousDistance <= 10) {
							if (!thumbnailView.isAttached()) {
								thumbnailView.onAttached();
								
								if (indexOfChild(thumbnailView) < 0) {
									addView(thumbnailView);
								}
							}
						} else {
							if (thumbnailView.isAttached()) {
								thumbnailView.onDetached();
								removeView(thumbnailView);
								
								thumbnailViews[i] = createThumbnail(i);
							}
						}
					}
				}
			}
		}
	};
	
	//-------------------------------------------------------------------------------------
	// コンストラクタ
	//-------------------------------------------------------------------------------------
	public MenuThumbnailSlider(Context context) {
		super(context);
		
		scrollPositionView = new MrswScrollPositionView(getContext());
		scrollPositionView.setFromLeftTop(true);
		scrollPositionView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 14));
		addView(scrollPositionView);
	}

	//-------------------------------------------------------------------------------------
	// private methods
	//-------------------------------------------------------------------------------------
	private void scheduleUpdate() {
		// Coalesces index changes that arrive within 50 ms into one update pass.
		removeCallbacks(updateTask);
		postDelayed(updateTask, 50);
	}
	
	/**
	 * 全サムネイルの作り直し
	 */
	private void rebuildThumbnails(int current) {
		layoutDone = false;
		
		removeAllThumbnails();
		
		thumbnailViews = new MenuThumbnailView[sheetCount];
		for (int i=0; i<sheetCount; ++i) {
			thumbnailViews[i] = createThumbnail(i);
		}
		
		changeCurrentIndex(current);
		
		// layoutDone is now false, so the layout requested here re-centres the strip.
		requestLayout();
	}

	/**
	 * サムネイルの作成
	 * @param i サムネイル番号
	 * @return サムネイルView
	 */
	private MenuThumbnailView createThumbnail(int i) {
		Rect bookRect = libraryManager.getIssueXmlLoader().getSheetRect(i);
		
		Resources res = getResources();
		int thumbHeight = res.getDimensionPixelSize(R.dimen.mrsw_thumbnailslider_height);
		float thumbScale;
		// Scales the sheet so its height plus an 8 px margin fills the slider height; a sheet of
		// zero area keeps scale 1. Example: height 108 and sheet 1000 x 800 give scale 0.125 and a
		// 133 x 108 rect.
		if (0 < bookRect.width() * bookRect.height()) {
			thumbScale = (float)(thumbHeight-8)/bookRect.height();
		} else {
			thumbScale = 1.0f;
		}
		
		Rect rect = new Rect(0, 0, MrswMathUtils.round(bookRect.width()*thumbScale)+8, MrswMathUtils.round(bookRect.height()*thumbScale)+8);
		MenuThumbnailView thumbnailView = new MenuThumbnailView(getContext());
		thumbnailView.onBind(i, bookRect, rect, 8, 8, this);
		// The width matches the rect above, and the height follows the slider.
		thumbnailView.setLayoutParams(new ViewGroup.LayoutParams(MrswMathUtils.round(bookRect.width()*thumbScale)+8, LayoutParams.MATCH_PARENT));
		
		return thumbnailView;
	}

	/**
	 * @brief すべてのサムネイルの削除
	 */
	private void removeAllThumbnails() {
		if (thumbnailViews != null) {
			// メモリ解放
			for (int i=0; i<thumbnailViews.length; ++i) {
				MenuThumbnailView thumbnailView = thumbnailViews[i];
				
				if (thumbnailView != null) {
					removeView(thumbnailView);
					thumbnailView.onDetached();
					thumbnailViews[i] = null;
				}
			}
			
			thumbnailViews = null;
		}
	}

	/**
	 * 指定idのサムネイルViewを返す
	 * @param id サムネイルのid
	 * @return サムネイルView
	 */
	private MenuThumbnailView getThumbnail(int id) {
		if (thumbnailViews != null && 0 <= id && id < thumbnailViews.length) {
			return thumbnailViews[id];
		} else {
			return null;
		}
	}
	
	/**
	 * 現在のサムネイルViewを中央に表示するようにスクロールさせる
	 */
	private void scrollToCurrent() {
		View currentView = getThumbnail(currentIndex);
		
		if (currentView != null) {
			int current = currentView.getLeft()-getScrollX();
			// target is the scroll needed to put the current view's centre at the strip's centre;
			// clampScrollOffset gives the part of that move that would overshoot the content, and
			// this part is taken off.
			int target = currentView.getMeasuredWidth()/2+current-getMeasuredWidth()/2;
			
			int delta = target-clampScrollOffset(getScrollX()+target);
			
			if (delta != 0) {
				for (int i=0; i<thumbnailViews.length; ++i) {
					MenuThumbnailView thumbnailView = thumbnailViews[i];
					if (thumbnailView != null) {
						thumbnailView.clearAnimation();
						// Only views that are on screen before or after the move are animated.
						// Each starts shifted by delta, so it first appears where it was and then
						// slides into its new place.
						if (0 <= delta) {
							if (!(thumbnailView.getLeft()-getScrollX() < getMeasuredWidth()+delta && 0 < thumbnailView.getRight()-getScrollX())) {
								continue;
							}
						} else {
							if (!(thumbnailView.getLeft()-getScrollX() < getMeasuredWidth() && delta < thumbnailView.getRight()-getScrollX())) {
								continue;
							}
						}
						
						Animation anim = new TranslateAnimation(delta, 0, 0, 0);
						anim.setDuration(libraryManager.TIME_SHORT);
						thumbnailView.startAnimation(anim);
					}
				}
				scrollBy(delta, 0);
			}
		}
	}
	
	/**
	 * スクロールポジションの位置・サイズの更新
	 */
	private void updateScrollPosition() {
		// Nothing is shown for a single sheet. The bar is placed in scrolled coordinates so that
		// it stays at the bottom of the visible area.
		if (1 < sheetCount) {
			scrollPositionView.layout(
				getScrollX(),
				getScrollY()+getMeasuredHeight()-scrollPositionView.getMeasuredHeight(),
				getScrollX()+scrollPositionView.getMeasuredWidth(),
				getScrollY()+getMeasuredHeight());
			scrollPositionView.bringToFront();
			scrollPositionView.setPosition(getScrollX(), getScrollX()+getMeasuredWidth());
			scrollPositionView.show();
		}
	}
	
	private boolean changeCurrentIndex(int current) {
		boolean changed = false;
		
		// Out-of-range and unchanged values are ignored; returns true only when the index really
		// changed.
		if (0 <= current && current < sheetCount) {
			if (current != currentIndex) {
				previousIndex = currentIndex;
				currentIndex = current;
				scheduleUpdate();
				changed = true;
			}
		}
		
		return changed;
	}
	
	/**
	 * Returns how far scroll position offset lies outside the allowed range, or 0 when inside it;
	 * callers scroll by its negative. Content no wider than the strip is centred instead. Example:
	 * width 400 and content 0 to 1000: offset -50 gives -50 (scroll becomes 0), and offset 700
	 * gives 100 (scroll becomes 600).
	 */
	private int clampScrollOffset(int offset) {
		int result = 0;
		
		MenuThumbnailView left = null;
		MenuThumbnailView right = null;
		
		if (thumbnailViews != null) {
			if (0 < thumbnailViews.length) {
				// With a non-zero spine, index 0 is laid out on the right, so the two ends swap.
				if (libraryManager.getSpine() == 0) {
					left = thumbnailViews[0];
					right = thumbnailViews[thumbnailViews.length-1];
				} else {
					left = thumbnailViews[thumbnailViews.length-1];
					right = thumbnailViews[0];
				}
			}
			
			if (left != null && right != null && right.getRight()-left.getLeft() <= getMeasuredWidth()) {
				result = (getMeasuredWidth()/2)-((right.getRight()-left.getLeft())/2);
				result += offset;
			} else if (left != null && 0 < left.getLeft()-offset) {
				result = -(left.getLeft()-offset);
			} else if (right != null && getMeasuredWidth() > right.getRight()-offset) {
				result = getMeasuredWidth()-(right.getRight()-offset);
			}
		}
		
		return result;
	}
	
	/**
	 * Walks one neighbour at a time from the current thumbnail towards the one covering the
	 * horizontal centre, and stops at either end; without a current view it returns currentIndex
	 * unchanged.
	 */
	private int getCenterViewNumber() {
		int index = currentIndex;
		MenuThumbnailView centerView = getThumbnail(currentIndex);
		if (centerView != null) {
			while (centerView.getRight() - getScrollX() < getMeasuredWidth()/2) {
				int offset;
				if (libraryManager.getSpine() == 0) {
					offset = index+1;
				} else {
					offset = index-1;
				}
				
				MenuThumbnailView nextView = getThumbnail(offset);
				if (nextView == null) {
					break;
				} else {
					centerView = nextView;
					index = offset;
				}
			}
			
			while (centerView.getLeft()-getScrollX() > getMeasuredWidth()/2) {
				int offset;
				if (libraryManager.getSpine() == 0) {
					offset = index-1;
				} else {
					offset = index+1;
				}
				
				centerView = getThumbnail(offset);
				if (centerView == null) {
					break;
				} else {
					index = offset;
				}
			}
		}
		
		return index;
	}
	
	//---------------------------------------------------------------------------
	// public methods
	//---------------------------------------------------------------------------
	/**
	 * 破棄
	 */
	public void dispose() {
		removeAllThumbnails();
	}

	/**
	 * 準備処理
	 * @param current 開始位置
	 * @param listener イベント通知先
	 */
	public void initialize(int current, MenuThumbnailListener.SliderEventListener listener) {
		sheetCount = libraryManager.getIssueXmlLoader().getSheetMapSize();
		
		eventListener = listener;

		// サムネイル作成
		rebuildThumbnails(current);
	}
	
	@Override
	public void onError(int pageIndex) {
		// Relies on initialize having set eventListener.
		eventListener.onError(pageIndex);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The FrameLayout layout is not run. Thumbnails are placed edge to edge from x 0 using
		// their display rects, and the indicator is positioned by updateScrollPosition.
		int maxPosition = 0;
		
		if (thumbnailViews != null) {
			if (libraryManager.getSpine() == 0) {
				int x = 0;
				for (int i=0; i<thumbnailViews.length; ++i) {
					MenuThumbnailView thumbnailView = getThumbnail(i);

					thumbnailView.layout(
						x,
						0,
						x+thumbnailView.getDisplayViewRect().width(),
						thumbnailView.getDisplayViewRect().height());
						
					x += thumbnailView.getDisplayViewRect().width();
				}
				
				maxPosition = x;
			} else {
				int x = 0;
				
				for (int i=thumbnailViews.length-1; 0 <= i; --i) {
					MenuThumbnailView thumbnailView = getThumbnail(i);
					
					thumbnailView.layout(
						x,
						0,
						x+thumbnailView.getDisplayViewRect().width(),
						thumbnailView.getDisplayViewRect().height());
					
					x += thumbnailView.getDisplayViewRect().width();
				}
				
				maxPosition = x;
			}
		}
		
		// Runs only on the first layout after a rebuild or on a size change: centre the current
		// thumbnail, then pull the scroll back inside the content.
		if (!layoutDone || changed) {
			layoutDone = true;
			
			scrollPositionView.setMaxPosition(maxPosition);
			MenuThumbnailView thumbnailView = getThumbnail(currentIndex);
			if (thumbnailView != null) {
				scrollTo(thumbnailView.getLeft()-(getMeasuredWidth()-thumbnailView.getMeasuredWidth())/2, 0);
			}
			scrollBy(-clampScrollOffset(getScrollX()), 0);
		}
	}

	@Override
	public void onSwipe(int dx, int dy) {
		scrollBy(dx, dy);
	}

	@Override
	public void onSwipeUp() {
		changeCurrentIndex(getCenterViewNumber());
		
		// A non-zero offset implies thumbnailViews is set, because clampScrollOffset returns 0
		// without it.
		int offset = clampScrollOffset(getScrollX());
		if (offset != 0) {
			for (int i=0; i<thumbnailViews.length; ++i) {
				MenuThumbnailView thumbnailView = thumbnailViews[i];
				if (thumbnailView != null) {
					// Views that are off screen both now and after the shift are skipped.
					if (thumbnailView.getRight()-getScrollX() < 0 || thumbnailView.getLeft()-getScrollX() > getWidth()) {
						if (!(0 <= thumbnailView.getRight()-getScrollX()+offset && thumbnailView.getLeft()-getScrollX()+offset <= getWidth())) {
							continue;
						}
					}
					
					// Starts shifted by -offset so the view appears unmoved, then slides to its
					// snapped place.
					Animation anim = new TranslateAnimation(-offset, 0, 0, 0);
					anim.setDuration(libraryManager.TIME_SHORT);
					thumbnailView.startAnimation(anim);
				}
			}
			scrollBy(-offset, 0);
		}
	}

	@Override
	public boolean onTapPage(int issueNo, int sheetNo, int pageNo) {
		return eventListener.onTapPage(issueNo, sheetNo, pageNo);
	}
	
	@Override
	public void scrollBy(int dx, int dy) {
		super.scrollBy(dx, dy);

		updateScrollPosition();
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);

		updateScrollPosition();
	}

	/**
	 * 表示位置を更新
	 * @param current 変更後の表示位置サムネイルid
	 */
	public void setCurrentViewNumber(int current) {
		// Scrolls only when the index actually changed.
		if (changeCurrentIndex(current)) {
			scrollToCurrent();
		}
	}
	
	/**
	 * 選択ページをサムネイルに反映する
	 * @param mapId マップid
	 * @param rect 選択領域
	 */
	public void setSelection(int mapId, Rect rect) {
		MenuThumbnailView prevThumbnailView = getThumbnail(selectedIndex);
		
		if (prevThumbnailView != null) {
			prevThumbnailView.setSelection(null);
		}
		
		MenuThumbnailView thumbnailView = getThumbnail(mapId);
		
		if (thumbnailView != null) {
			thumbnailView.setSelection(rect);
		}
		
		// Stored even when the id has no view, so the next call clears nothing.
		selectedIndex = mapId;
	}
	
	/**
	 * サインの更新
	 * @param mapId マップid
	 */
	public void updateSign(int mapId) {
		MenuThumbnailView thumbnailView = getThumbnail(mapId);
		
		if (thumbnailView != null) {
			thumbnailView.updateSign();
		}
	}
	
}
