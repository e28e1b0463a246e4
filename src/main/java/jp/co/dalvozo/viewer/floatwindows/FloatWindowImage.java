/*
 * Floating window that shows a slideshow of images in a pager. initialize sizes the frame and
 * looks up the asset source. After a delay it takes the source's directory as label and requests
 * the slide XML. On success, slideRequestCallback parses the XML, builds PagerComponents from its
 * spine, picks the page that matches the article's range start, and onDelayedHide creates the
 * pager. Each page is a PanelView that requests, decrypts and draws its own image. When the pager
 * settles, the article's range id is updated and the listener is told, and taps move a page
 * forward or back.
 */
package jp.co.dalvozo.viewer.floatwindows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.widgets.MrswNavigationImageView;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileSlideshowData;

/**
 * 画像表示用フローティングビューです.
 *
 */
public class FloatWindowImage extends BaseFloatWindow {
	private static final String logTag = FloatWindowImage.class.getSimpleName();

	/** スライダー表示用アダプタ. */
	private PanelPagerAdapter pagerAdapter;

	/** パネル情報を格納 */
	private MCFileSlideshowData slideshowData = null;

	/** ページ変化を検知するリスナ */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// Set by onPageScrolled and read once scrolling goes idle, when it holds the settled page.
		private int currentPosition;

		@Override
		public void onPageScrollStateChanged(final int state) {
			// While dragging, the guides are shown according to their visibility rule; they are
			// hidden as soon as the pager settles or stops.
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					pagerComponents.guide.updateGuideVisibility();
					break;

				case ViewPager.SCROLL_STATE_SETTLING:
					pagerComponents.guide.hideGuides();
					break;

				case ViewPager.SCROLL_STATE_IDLE:
					pagerComponents.guide.hideGuides();

					if (slideshowData != null) {
						// The pager position goes through mapPosition before it is used as an
						// index into the slideshow image list.
						int id = pagerComponents.mapPosition(currentPosition);
						// A tap pages on from the page the pager settled on, also after a swipe.
						pagerComponents.position.initialPage = id;
						MCFileSlideshowData.MrswSlideshowImg img = slideshowData.getImgListElement(id);
						if (img != null) {
							// The settled slide image's id is turned into a range id, stored on
							// the article and reported as a one-element list.
							windowComponents.article.rangeId = libraryManager.getIssueXmlLoader().getRangeIdBySlideImg(windowComponents.article.assetId, img.getId());
							ArrayList<String> rangeIds = new ArrayList<String>();
							rangeIds.add(windowComponents.article.rangeId);

							if (windowComponents != null) {
								windowComponents.listener.onChangeRange(windowComponents.article.assetId, rangeIds);
							}
						}
					}

					// This runs on every idle state, even when no slide data is loaded.
					updateScrollPosition();
					break;

				default:
					break;
			}
		}

		@Override
		public void onPageScrolled(final int position, final float arg1, final int arg2) {
			// During a scroll this is the first visible page; at idle it equals the page the pager
			// settled on.
			this.currentPosition = position;
		}

		@Override
		public void onPageSelected(final int position) {
		}
	};

	/** Slideshow用リクエストコールバック */
	private final MrswCallbacks.MrswRequestCallback slideRequestCallback = new MrswCallbacks.MrswRequestCallback() {

		@Override
		public void onFinished(final String key, final int type, final int errorCode) {
			// Any non-zero error code is passed to the listener, and no pager is built.
			if (errorCode == 0) {
				String cachedFilePath = libraryManager.getCacheContentFilePath(key);
				slideshowData = MrswDecryptFileLoader.getInstance().loadSlideXml(cachedFilePath);

				if (slideshowData != null) {
					// Replaces any earlier PagerComponents, so the pager and guides below use the
					// new spine.
					pagerComponents = new PagerComponents(slideshowData.getSpine());

					// The numeric range start is compared as a string with each image id, and the
					// first match becomes the initial page. For example, a range start of 12
					// matches the image whose id is "12". With no match, initialPage keeps its
					// initial value.
					String firstId = String.valueOf(libraryManager.getIssueXmlLoader().getRangeStart(windowComponents.article.assetId, windowComponents.article.rangeId));
					ArrayList<MCFileSlideshowData.MrswSlideshowImg> imgList = slideshowData.getImgList();
					// getCount returns this value, so the pager has exactly one page per image.
					pagerComponents.position.pageCount = imgList.size();
					for(int i = 0; i < pagerComponents.position.pageCount; i++) {
						if (firstId.equals(imgList.get(i).getId())) {
							pagerComponents.position.initialPage = i;
							break;
						}
					}

					// Called directly once data is ready, since onDelayedHide needs non-null
					// pagerComponents and slideshowData. A failed parse leaves the pager unbuilt.
					onDelayedHide();
				}

			} else {
				windowComponents.listener.onError(errorCode);
			}
		}
	};

	/**
	 * スライド表示用ページャアダプタ
	 *
	 */
	private class PanelPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			// The page's bitmap is recycled before its view leaves the pager.
			if (object instanceof PanelView) {
				((PanelView) object).dispose();
			}

			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pagerComponents.position.pageCount;
		}

		@Override
		public int getItemPosition(final Object object) {
			// POSITION_NONE makes notifyDataSetChanged recreate every page, so a frame change from
			// applyFrame rebuilds panels at the new size.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// Each page is laid out and sized to the current frame bounds.
			PanelView view = new PanelView(getContext());
			view.setLayoutParams(new FrameLayout.LayoutParams(windowComponents.frame.bounds.width(), windowComponents.frame.bounds.height()));
			view.setViewSize(windowComponents.frame.bounds.width(), windowComponents.frame.bounds.height());

			MCFileSlideshowData.MrswSlideshowImg img = slideshowData.getImgListElement(pagerComponents.mapPosition(position));
			// The image src is resolved against label, which holds the directory of the asset source.
			String key = MrswFileUtils.appendPathStrings(windowComponents.label, img.getSrc());
			// The view itself is the callback, so its onFinished receives the cached image.
			libraryManager.addRequest(key, 30000, view);
			container.addView(view);

			return view;
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			return view == object;
		}
	}

	/**
	 * 画像ファイル格納用パネルコントローラ.
	 *
	 */
	private class PanelView extends MrswNavigationImageView implements MrswCallbacks.MrswRequestCallback {

		@SuppressWarnings("unused")
		private final String viewTag = PanelView.class.getSimpleName();

		/** ImageViewに表示する画像 */
		private Bitmap bitmap = null;

		private final Paint paint2 = new Paint();
		private final Rect clipRect = new Rect();
		private final RectF destRect = new RectF();
		
		public PanelView(Context context) {
			super(context);

			this.setOverScrollableHorizontal(false);
			this.setOverScrollableVertical(false);
			this.setFitReviseBaseScale(true);
			this.setScaleStageCount(2);
			this.setMaxScaleRate(4.0f);
			this.setMinScaleRate(2.0f);
		}

		public void dispose() {
			// Setting the field to null after recycling makes onDraw skip drawing and prevents a
			// second recycle.
			if (this.bitmap != null) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if(this.bitmap != null) {
				paint2.reset();

				// The whole bitmap is drawn scaled by the current scale and shifted by the scroll
				// position. For example, an 800x600 bitmap at scale 1.5 with scroll (100,50) lands
				// at (-100,-50)-(1100,850). The view's own drawing follows on top.
				PointF scrollPos = this.getScrollPos();
				float scale = this.getScale();
				int bmpWidth = this.bitmap.getWidth();
				int bmpHeight = this.bitmap.getHeight();
				this.clipRect.set(0, 0, bmpWidth, bmpHeight);
				this.destRect.set(0f, 0f, scale * bmpWidth, scale * bmpHeight);
				this.destRect.offset(-scrollPos.x, -scrollPos.y);

				canvas.drawBitmap(this.bitmap, this.clipRect, this.destRect, paint2);
			}
			super.onDraw(canvas);
		}

		@Override
		public void onFinished(final String key, final int type, final int errorCode) {
			if (errorCode == 0) {
				String path = libraryManager.getCacheContentFilePath(key);
			    Bitmap bmpTmp = MrswDecryptFileLoader.getInstance().getDecryptBitmap(path, 2.0f);

			    // Called only on success; a failed request leaves the panel without a bitmap.
			    this.setBitmap(bmpTmp);
			}
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		public boolean onMultiSwipe(PointF start, PointF end) {
			return true;
		}

		@Override
		public void onOverScroll(float distanceX, float distanceY) {
		}

		@Override
		public boolean onOverrideTouchEvent(MotionEvent event) {
			return false;
		}

		@Override
		public void onScroll(float distanceX, float distanceY, float velocityX) {
		}

		@Override
		public boolean onTap(MotionEvent event) {
			// Orientation 1 compares the tap with the top and bottom halves, orientation 0 with
			// the left and right halves, and any other value keeps the page. reversed flips the
			// direction. For example, initialPage 3, orientation 0 and a tap in the right half
			// give 4. With pageCount 4 that is out of range, so the method returns false and the
			// page does not move.
			boolean result = true;
			int base = -1;

			// タップで次→前へのページングを行う
			if(pagerComponents.orientation == 1) {
				base = (event.getY() < windowComponents.frame.bounds.height() / 2) ? -1 : 1;
			}
			else if(pagerComponents.orientation == 0) {
				base = (event.getX() < windowComponents.frame.bounds.width() / 2) ? -1 : 1;
			}
			else {
				base = 0;
			}

			int dir = (pagerComponents.reversed) ? -1 : 1;
			int destItem = pagerComponents.position.initialPage + (base * dir);

			if (destItem < pagerComponents.position.firstPage || destItem >= pagerComponents.position.pageCount) {
				result = false;
			} else {
				// initialPage doubles as the current page for later taps; the idle handler also
				// keeps it in step after swipes.
				pagerComponents.position.initialPage = destItem;
				pagerComponents.view.setCurrentPage(pagerComponents.position.initialPage, true);
			}

			return result;
		}

		/**
		 * A non-null bitmap resets the content size, centres it and applies the first scale stage;
		 * null only clears the field.
		 */
		public void setBitmap(Bitmap bmp) {
			this.bitmap = bmp;

			if(this.bitmap != null) {
				this.setContentSize(this.bitmap.getWidth(), this.bitmap.getHeight());
				this.setCenter(this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2);
				this.setScale(this.getScaleStages(0));
			}
		}
	}

	/**
	 * コンストラクタです.
	 *
	 * @param context
	 *            Contextインスタンス.
	 */
	public FloatWindowImage(final Context context) {
		super(context);

		// 外部からのタッチイベントリスナ。ドキュメン上の変位を検知する
		this.externalTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						if (pagerComponents != null) {
							pagerComponents.guide.updateGuideVisibility();
						}
						break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (pagerComponents != null) {
							pagerComponents.guide.hideGuides();
						}
						break;

					default:
						break;
				}

				return false;
			}
		};
	}

	@Override
	protected void applyFrame(final Rect rect, final boolean animated) {
		// After the frame changes, the adapter is told so that its pages are recreated at the new
		// size.
		super.applyFrame(rect, animated);

		if(this.pagerAdapter != null) {
			this.pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDelayedHide() {
		// ViewPagerの設定
		pagerAdapter = new PanelPagerAdapter();
		pagerComponents.view.createPager(pagerAdapter, pageChangeListener);
		pagerComponents.guide.showGuides();

		updateScrollPosition();
		hideIndicator();
	}

	@Override
	public void dispose() {
		// 画像取得処理を終了させる
		libraryManager.removeRequest(slideRequestCallback);
	}

	@Override
	public void initialize(final MrswArticleComponents articleComponents, final int trackIndex, final Rect screenFrame, final Rect pageFrame, final boolean previousFrame, final Listener eventListener) {
		super.initialize(articleComponents, trackIndex, screenFrame, pageFrame, previousFrame, eventListener);

		// A pending frame is recomputed into the bounds before they are applied.
		if (windowComponents.frame.pending) {
			computeFrameRect(windowComponents.frame.bounds);
		}

		applyFrame(windowComponents.frame.bounds, false);
		// With no source, no indicator is shown and nothing is requested.
		windowComponents.source = libraryManager.getIssueXmlLoader().getAssetSource(windowComponents.article.assetId);

		if(windowComponents.source != null) {
			showIndicator();

			// 画像の読み込み
			this.postDelayed(new Runnable() {

				@Override
				public void run() {
					// label is src up to its last separator, e.g. "a/b/slide.xml" gives "a/b".
					// Without a separator, label is left as it was.
					final String src = windowComponents.source.getSrc();

					// slidePathを取得
					int pos = src.lastIndexOf(File.separator);
					if (pos != -1) {
						windowComponents.label = src.substring(0, pos);
					}

					// The full src path is the request key; the callback then parses the cached
					// file.
					libraryManager.addRequest(src, 30000, slideRequestCallback);
				}
			}, libraryManager.TIME_MEDIUM);
		}
	}
}
