/*
 * Shows an issue as a horizontal strip of ViewerView pages inside a scrollable FrameLayout, with a
 * thin scroll-position bar pinned to the bottom edge. initialize or changeConfiguration calls
 * setupViews, which creates one unattached view per view-map entry from the issue loader and then
 * picks the current view. Picking a view goes through setCurrentViewNumber and changeViewNumber,
 * which post page logs and attach only the current view and its two neighbours, then through
 * scrollToCurrentView, which animates the strip. onLayout places every view side by side in spine
 * order. Swipes scroll the strip, and onSwipeUp settles on the view nearest the centre.
 */
package jp.co.dalvozo.viewer;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.dalvozo.common.widgets.MrswScrollPositionView;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;

public class ViewerSlider extends FrameLayout {
    private static final String tag = ViewerSlider.class.getSimpleName();
	
    /**
     * Static, so every new slider overwrites it in its constructor.
     */
    private static MrswLibraryManager libraryManager = null;
	/**
	 * Static, reloaded from the dimension resource by each constructor; it is the gap onLayout
	 * leaves after FIT_CENTER and FIT_START views.
	 */
	private static int cuttingLineWidth;
		
	private MrswScrollPositionView scrollPositionView = null;	
	private ViewerView[] views = null;
	/**
	 * Stays -1 until the first valid change, so changeViewNumber treats any valid number as a
	 * change at that point.
	 */
	private int currentViewNumber = -1;			// 現在のビュー
	private int viewCount;						// ビュー数
    private int loggedViewNumber = -2;          // ログに記録したビュー(-2は未記録)
    private boolean spreadMode = false;			// 見開きモード
    /**
     * Spread mode at the last page log; changeViewNumber also treats a spread-mode change alone as
     * a view change.
     */
    private boolean lastSpreadMode = false;		// 最終見開きモード
    private Rect viewBounds;					// 各ビューの領域
    private ViewGroup.LayoutParams viewLayoutParams;	// 各ビューのレイアウトパラメータ
    private int bottomOffset = 0;				// ビュー下端から差し引く高さ(API 16未満のみ設定)
    private ViewerListener listener;
    /**
     * Cleared by setupViews so the next onLayout re-centres the current view once; after that only
     * a size change re-centres it.
     */
    private boolean layoutDone = false;			// レイアウトの処理で場合分けをするためのフラグ

    public ViewerSlider(Context context) {
        super(context);
		libraryManager = MrswLibraryManager.getInstance();
		
		// Added before any ViewerView; layoutPositionView brings it to the front on every scroll
		// so pages never cover it.
		scrollPositionView = new MrswScrollPositionView(context);
		scrollPositionView.setFromLeftTop(true);
		scrollPositionView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 14));
		addView(scrollPositionView);
		
		cuttingLineWidth = getResources().getDimensionPixelSize(R.dimen.mrsw_cutting_line_width);
    }

	/**
	 * Every view shares the same bounds and layout params and is bound but not attached;
	 * updateAttachedViews attaches it and adds it as a child.
	 */
	private ViewerView createView(int index) {
		ViewerView view = new ViewerView(getContext());
		view.setLayoutParams(viewLayoutParams);
		view.onBind(index, spreadMode, viewBounds, listener);
		return view;
	}
	
	/**
	 * Keeps a window of at most three attached views around currentViewNumber. With current 5 of
	 * 10, views 4, 5 and 6 are attached and added as children, and any other attached view is
	 * detached, removed and replaced by a fresh unattached instance for the same index.
	 */
	private void updateAttachedViews() {
		if(views != null) {
			for(int i = 0;i < views.length;i++) {
				int difference = Math.abs(currentViewNumber - i);
				if(difference <= 1) {
					ViewerView view = getView(i);
					if(view != null && !view.isAttached()) {
						view.onAttached();
						// A view can be a child and still not attached, so the check avoids adding
						// it twice.
						if (this.indexOfChild(view) == -1) {
							this.addView(view);
						}
					}

                    if(view != null) {
                        // Only the current view keeps an advertisement layer; its neighbours
                        // release theirs.
                        if (difference == 0) {
                            view.initializeAdvertisementLayer();
                        } else {
                            view.disposeAdvertisementLayer();
                        }
                    }
				}
				else {
					ViewerView view = getView(i);
					if(view != null && view.isAttached()) {
						view.onDetached();
						removeView(view);
						views[i] = createView(i);
					}
				}
			}
		}
	}

	private void setupViews(Rect bounds, int viewNumber) {
		layoutDone = false;
		// bottomOffset is nonzero only below API 16, so there the view height shrinks by that
		// amount.
		viewBounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom - bottomOffset);
		viewLayoutParams = new ViewGroup.LayoutParams(viewBounds.width(), viewBounds.height());
		// The view count depends on spreadMode, so spreadMode must be set before this call.
		viewCount = libraryManager.getIssueXmlLoader().getViewMapSize(spreadMode);
		releaseViews();
		
		views = new ViewerView[viewCount];
		for(int i = 0;i < viewCount;i++) {
			views[i] = createView(i);
		}
		
		// Passes closeMenu false: a rebuild never closes the menu through the listener.
		setCurrentViewNumber(viewNumber, false, false);
		requestLayout();
	}

	/**
	 * Returns null for an index out of range or before setup; the window loops rely on this at -1
	 * and at viewCount.
	 */
	private ViewerView getView(int viewNumber) {
		ViewerView result = null;
		if(views != null) {
			if(viewNumber >= 0 && viewNumber < views.length) {
				result = views[viewNumber];
			}
		}
		
		return result;
	}

	private void releaseViews() {
		if(views != null) {
			for(int i = 0;i < views.length;i++) {
				if(views[i] != null) {
					removeView(views[i]);
					views[i].onDetached();
					views[i] = null;
				}
			}
			views = null;
		}
	}

	/**
	 * Finds the offset that brings the current view fully into the visible span from getScrollX()
	 * to getScrollX() plus width. With width 1000, scroll 0 and the current view at 1000 to 2000,
	 * the right-edge test gives offset 1000. The animation starts views shifted back by that
	 * offset and slides them to their new place after scrollBy moves the content.
	 */
	private void scrollToCurrentView() {
		ViewerView currentView = getView(currentViewNumber);
		if (currentView != null) {
			int offset = 0;
			if(currentView.getLeft() - getScrollX() < 0) {
				offset = currentView.getLeft() - getScrollX();
			}
			else if(currentView.getRight() - getScrollX() > getMeasuredWidth()) {
				offset = currentView.getRight() - getScrollX() - getMeasuredWidth();
			}
			
			if(offset != 0) {
				TranslateAnimation animation = new TranslateAnimation(offset, 0, 0, 0);
				animation.setDuration(libraryManager.TIME_SHORT);
				for(int i = 0;i < views.length;i++) {
					ViewerView view = getView(i);
					if (view != null && view.isAttached()) {
						view.clearAnimation();
						// Animates only views that overlap the span covered by the old and new
						// viewport together; for a positive offset that span reaches width plus
						// offset.
						if(offset >= 0) {
							if(view.getLeft() - getScrollX() < (getMeasuredWidth() + offset) && view.getRight() - getScrollX() > 0) {
								view.startAnimation(animation);
							}
						}
						else {
							if(view.getLeft() - getScrollX() < (getMeasuredWidth()) && view.getRight() - getScrollX() > offset) {
								view.startAnimation(animation);
							}
						}

						// 現在以外のビューは動画停止と表示倍率のリセット
						if (view.getIndex() != currentViewNumber) {
							view.stopEmbeddedMediaPlayer();
                            view.fitDisplayScale();
						}
					}
				}
				
				scrollBy(offset, 0);
			}
		}
		
		// Article layers of the window are hidden even when no scroll was needed.
		hideArticleLayer();
	}
	
	/**
	 * Accepts only numbers from 0 to viewCount - 1 that differ from the current one, or any valid
	 * number after a spread-mode change. The page-end log is sent for the previously logged view
	 * with the spread mode it was logged with, then a page-start log for the new one. Returns true
	 * only when the view actually changed.
	 */
	private boolean changeViewNumber(int viewNumber) {
        boolean viewChanged = false;
        if (viewNumber >= 0 && viewNumber < viewCount &&
                (viewNumber != this.currentViewNumber || this.lastSpreadMode != this.spreadMode)) {
            // *** 記事ログ終了情報を送出 ***
            if (this.loggedViewNumber != -2) {
                MrswLogSupporter.postLogPageEnd(getContext(), this.loggedViewNumber, this.lastSpreadMode, false);
            }

            // 記事ログ開始情報を送出
            MrswLogSupporter.postLogPageStart(getContext(), viewNumber, this.spreadMode);

            this.loggedViewNumber = viewNumber;
            this.lastSpreadMode = this.spreadMode;

            // 現在のビューを変更
            this.currentViewNumber = viewNumber;
            updateAttachedViews();
            viewChanged = true;
        }

        return viewChanged;
	}
	
	/**
	 * Skipped with a single view. The bar is placed in scrolled coordinates because children move
	 * with the scroll, which keeps it at the bottom of the visible area.
	 */
	private void layoutPositionView() {
		if(viewCount > 1 && scrollPositionView != null) {
			scrollPositionView.layout(
					getScrollX(),
					getScrollY() + getMeasuredHeight() - scrollPositionView.getMeasuredHeight(),
					getScrollX() + scrollPositionView.getMeasuredWidth(),
					getScrollY() + getMeasuredHeight());
			
			scrollPositionView.bringToFront();
			scrollPositionView.setPosition(getScrollX(), getScrollX() + getMeasuredWidth());
			scrollPositionView.show();
		}
	}
	
	/**
	 * Walks from the current view toward the side the strip has moved. If the view starts left of
	 * the viewport, the walk steps right while the view's right edge is less than two thirds into
	 * the viewport: with width 900 the threshold is 600, so a right edge at 500 moves on.
	 * Otherwise it steps left while the left edge is more than a third in. The next index rises or
	 * falls by spine because onLayout reverses the order when spine is not 0, and the walk stops
	 * at either end of the array.
	 */
	private int getCenterViewNumber() {
		int result = currentViewNumber;
		ViewerView currentView = getView(result);
		
		if (currentView != null && currentView.isAttached()) {
			if(currentView.getLeft() < getScrollX()) {
				int threshold = getMeasuredWidth() * 2 / 3;
				while(currentView.getRight() - getScrollX() < threshold) {
					int nextIndex = 0;
					if (libraryManager.getSpine() == 0) {
						nextIndex = result + 1;
					}
					else {
						nextIndex = result - 1;
					}

					ViewerView nextView = getView(nextIndex);
					if (nextView != null) {
						currentView = nextView;
						result = nextIndex;
					}
					else {
						break;
					}
				}
			}
			else {
				int threshold = getMeasuredWidth() / 3;
				while(currentView.getLeft() - getScrollX() > threshold) {
					int nextIndex = 0;
					if (libraryManager.getSpine() == 0) {
						nextIndex = result - 1;
					}
					else {
						nextIndex = result + 1;
					}

					ViewerView nextView = getView(nextIndex);
					if (nextView != null) {
						currentView = nextView;
						result = nextIndex;
					}
					else {
						break;
					}
				}
			}
		}
		
		return result;
	}
    
    public void changeConfiguration(int viewNumber, boolean isSpreadMode, Rect viewBounds) {
        this.spreadMode = isSpreadMode;

        setupViews(viewBounds, viewNumber);
    }
    
    public void clearArticleSelection() {
		ViewerView currentView = getView(currentViewNumber);
		if (currentView != null && currentView.isAttached()) {
			currentView.clearArticleSelection();
		}
    }
    
    /**
     * In spread mode one view shows the whole sheet. Otherwise the sheet of the current view is
     * looked up, and every attached view showing one of its pages is notified. updateEditorLayer
     * and updateInputNote follow the same pattern.
     */
    public void clearInterceptAction() {
        if(spreadMode == true){
        	ViewerView currentView = getView(currentViewNumber);
        	if (currentView != null && currentView.isAttached() == true)
        	{
        		currentView.notifyEditorUpdate();
        	}
        }
        else{
        	//非見開きモード対応
            ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = null;
            String sheetID = libraryManager.getIssueXmlLoader().getSheetId(currentViewNumber, spreadMode);
            pageList = libraryManager.getIssueXmlLoader().getPageListBySheetId(sheetID);

            if (pageList != null) {
                for (int i = 0; i < pageList.size(); i++) {
                    MrswSheets.MrswSheet.MrswPages.MrswPage page = pageList.get(i);
                    int targetViewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(page.getId(), spreadMode);

                	ViewerView v = getView(targetViewNumber);
                	if (v != null && v.isAttached() == true){
                		v.notifyEditorUpdate();
                	}
                }
            }   
        }
    }
    
    public void dispose()
    {
		releaseViews();
    }

    public void fitDisplayScale() {
        ViewerView currentView = getView(currentViewNumber);
        if(currentView != null && currentView.isAttached() == true)
        {
        	currentView.fitDisplayScale();
        }
    }
    
    public int getCurrentViewNumber() {
		return currentViewNumber;
    }
    
    public int getItemCount() {
		return views.length;
    }
    
    public boolean getSpreadMode() {
        return spreadMode;
    }

    public void hideArticleLayer() {
		for (int i = currentViewNumber - 1; i <= currentViewNumber + 1; i++) {
			ViewerView sheetView = getView(i);
			if (sheetView != null && sheetView.isAttached() == true) {				
				sheetView.hideArticleLayer();
			}
		}
    }

    public void hideTweetBalloon() {
        ViewerView currentView = getView(currentViewNumber);
        if(currentView != null && currentView.isAttached()) {
            currentView.hideTweetBalloon(false);
        }
    }

    /**
     * Must run before any swipe, because setCurrentViewNumber calls the listener when closing the
     * menu.
     */
    public void initialize(int viewNumber, boolean isSpreadMode, Rect bounds, int bottomOffset, ViewerListener listener) {
        spreadMode = isSpreadMode;
        this.listener = listener;
	
        // bottomOffset is kept only below JELLY_BEAN (API 16); on newer versions it stays 0.
        if(Build.VERSION_CODES.JELLY_BEAN > Build.VERSION.SDK_INT) {
		    this.bottomOffset = bottomOffset;
        }

		setupViews(bounds, viewNumber);
    }

	public boolean isChangedSpreadMode(boolean isSpreadMode){
		return (lastSpreadMode != isSpreadMode);
	}

    /**
     * Returns whatever the current view's stopEmbeddedMediaPlayer returns, and false when no
     * attached current view exists.
     */
    public boolean onBackPressed() {
        boolean result = false;
		ViewerView currentView = getView(currentViewNumber);
        if(currentView != null && currentView.isAttached()) {
			result = currentView.stopEmbeddedMediaPlayer();
        }
        return result;
    }
    
    /**
     * Lays out every view in a row from x 0, in index order when spine is 0 and in reverse
     * otherwise, so index 0 ends up at the right end. FIT_CENTER and FIT_START add the view width
     * plus the cutting line: with width 800 and a 4-pixel line, the next view starts at 804.
     * FIT_END adds only the width, and any other scale type does not advance, so the next view is
     * placed at the same x.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		if(views != null) {
			if (libraryManager.getSpine() == 0) {
				for(int i = 0;i < views.length;i++) {
					ViewerView view = getView(i);
					view.layout(left, 0, left + viewBounds.width(), viewBounds.height());
					// viewの幅と分割線分進める
                    ImageView.ScaleType scaleType = view.getScaleType();
                    if(scaleType == ImageView.ScaleType.FIT_CENTER) {
					    left += viewBounds.width() + cuttingLineWidth;
                    }
                    else if(scaleType == ImageView.ScaleType.FIT_START) {
                        left += viewBounds.width() + cuttingLineWidth;
                    }
                    else if(scaleType == ImageView.ScaleType.FIT_END) {
                        left += viewBounds.width();
                    }
				}
			}
			else {
				for(int i = views.length - 1;i >= 0;i--) {
					ViewerView view = getView(i);
					view.layout(left, 0, left + viewBounds.width(), viewBounds.height());
					// viewの幅と分割線分進める
                    ImageView.ScaleType scaleType = view.getScaleType();
                    if(scaleType == ImageView.ScaleType.FIT_CENTER) {
                        left += viewBounds.width() + cuttingLineWidth;
                    }
                    else if(scaleType == ImageView.ScaleType.FIT_START) {
                        left += viewBounds.width() + cuttingLineWidth;
                    }
                    else if(scaleType == ImageView.ScaleType.FIT_END) {
                        left += viewBounds.width();
                    }
				}
			}
		}

        // left now holds the total strip width and becomes the bar's maximum position. The current
        // view is centred: width 1000, view width 800 at left 804 gives scrollTo(704).
        if(layoutDone == false || changed == true) {
            layoutDone = true;
            scrollPositionView.setMaxPosition(left);
			
			ViewerView currentView = getView(currentViewNumber);
			if (currentView != null && currentView.isAttached()) {
				scrollTo(currentView.getLeft() - (getMeasuredWidth() - currentView.getMeasuredWidth()) / 2, 0);
			}
        }
    }

    /**
     * Shows article layers of the window, then lets the slid view consume part of the horizontal
     * distance. It is given the viewport's offset into that view, and the remainder scrolls the
     * strip. Without an attached slid view, the whole distanceX is scrolled.
     */
    public synchronized void onSwipe(int slideViewNumber, float distanceX, float distanceY) {
    		
        for (int i = currentViewNumber - 1; i <= currentViewNumber + 1; i++) {
        	ViewerView currentView = getView(i);
            if(currentView != null && currentView.isAttached()) {
            	currentView.showArticleLayer();
            }
        }
        
        ViewerView slideView = getView(slideViewNumber);
        int scrollX = (int) distanceX;
        if (slideView != null && slideView.isAttached()) {
			scrollX = (int) slideView.scrollWithSlider(distanceX, distanceY, getScrollX() - slideView.getLeft());
		}

        scrollBy(scrollX, 0);
    }

    /**
     * Forces a scroll to the chosen centre view even when it is already current. Always returns
     * true.
     */
    public boolean onSwipeUp() {
        setCurrentViewNumber(getCenterViewNumber(), true, true);
        hideArticleLayer();
        
        return true;
    }
    
    /**
     * Both scroll overrides re-pin the position bar after each move.
     */
    @Override
    public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
        
        layoutPositionView();
    }
    
    @Override
    public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		
		layoutPositionView();
    }
    
    /**
     * A real change forces scrolling whatever scrollToViewNumber says, and closes the menu only
     * when closeMenu is set.
     */
    public void setCurrentViewNumber(int viewNumber, boolean closeMenu, boolean scrollToViewNumber) {
        if (changeViewNumber(viewNumber)) {
            scrollToViewNumber = true;
            
            if(closeMenu) {
            	listener.onCloseMenu();
            }
        }
        
        if(scrollToViewNumber) {
            scrollToCurrentView();
        }
    }
    
    /**
     * Clears the current view's selection first, so a highlight on another index leaves no stale
     * selection behind.
     */
    public void setHighlight(int index, String articleHash, ArrayList<String> displayRectList) {
    	clearArticleSelection();

        ViewerView sheetView = getView(index);
        if (sheetView != null && sheetView.isAttached()) {
        	sheetView.setHighlight(articleHash, displayRectList);
        }
    }
    
    public void setSelection(int index, String articleHash, ArrayList<String> displayRectList) {
		clearArticleSelection();
		
        ViewerView sheetView = getView(index);
        if (sheetView != null && sheetView.isAttached()) {
			sheetView.setSelection(articleHash, displayRectList);
		}
    }

    /**
     * Each window view shows its article layer at once and hides it after delay.
     */
    public void showAndHideArticleLayer(int delay) {
	    for (int i = currentViewNumber - 1; i <= currentViewNumber + 1; i++) {

        	ViewerView sheetView = getView(i);
        	if (sheetView != null && sheetView.isAttached() == true) {
	        	sheetView.showArticleLayer();
	        	sheetView.hideArticleLayer(delay);
        	}
	    }
	}

    public void showTweetBalloon(String tweetHash) {
        ViewerView sheetView = getView(currentViewNumber);
        if(sheetView != null && sheetView.isAttached()) {
            sheetView.showTweetBalloon(tweetHash);
        }
    }

	/**
	 * Covers every attached view, which is the window that updateAttachedViews keeps.
	 */
	public void stopEmbeddedMediaPlayer() {
		if (views != null) {
			for(int i = 0;i < views.length; i++) {
				ViewerView view = getView(i);
				if (view != null && view.isAttached()) {
					 view.stopEmbeddedMediaPlayer();
				}
			}
		}
	}

    public void toggleTweetLayer() {
        for (int i = currentViewNumber - 1; i <= currentViewNumber + 1; i++) {
            ViewerView sheetView = getView(i);
            if (sheetView != null && sheetView.isAttached() == true) {
                sheetView.toggleTweetLayer();
            }
        }
    }

    public void updateEditorLayer() {
        if(spreadMode == true){
            ViewerView currentView = getView(currentViewNumber);
            if(currentView != null && currentView.isAttached() == true)
            {
                currentView.updateEditorLayer();
            }
        }
        else{
            ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = null;
            String sheetID = libraryManager.getIssueXmlLoader().getSheetId(currentViewNumber, spreadMode);
            pageList = libraryManager.getIssueXmlLoader().getPageListBySheetId(sheetID);

            if (pageList != null) {
                for (int i = 0; i < pageList.size(); i++) {
                    MrswSheets.MrswSheet.MrswPages.MrswPage page = pageList.get(i);
                    int targetViewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(page.getId(), spreadMode);

                    ViewerView v = getView(targetViewNumber);
                    if (v != null && v.isAttached() == true){
                        v.updateEditorLayer();
                    }
                }
            }
        }
    }

    public void updateInputNote(int position, String value) {
        if(spreadMode == true){
            ViewerView currentView = getView(currentViewNumber);
            if(currentView != null && currentView.isAttached() == true) {
                currentView.updateInputNote(position, value);
            }
        }
        else{
            ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pageList = null;
            String sheetID = libraryManager.getIssueXmlLoader().getSheetId(currentViewNumber, spreadMode);
            pageList = libraryManager.getIssueXmlLoader().getPageListBySheetId(sheetID);

            if (pageList != null) {
                for (int i = 0; i < pageList.size(); i++) {
                    MrswSheets.MrswSheet.MrswPages.MrswPage page = pageList.get(i);
                    int targetViewNumber = libraryManager.getIssueXmlLoader().getViewNumberByPageId(page.getId(), spreadMode);

                    ViewerView v = getView(targetViewNumber);
                    if (v != null && v.isAttached() == true){
                        v.updateInputNote(position, value);
                    }
                }
            }
        }
    }

    public void updateTweetLayer() {
        for (int i = currentViewNumber - 1; i <= currentViewNumber + 1; i++) {
            ViewerView sheetView = getView(i);
            if (sheetView != null && sheetView.isAttached() == true) {
                sheetView.updateTweetLayer();
            }
        }
    }
}
