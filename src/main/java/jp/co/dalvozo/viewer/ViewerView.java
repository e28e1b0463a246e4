/*
 * Shows one page or sheet of an issue as a slot of the slider and turns touches on it into
 * zooming, scrolling and events for the host. The slider calls onBind to load the components, then
 * onAttached to add the article, editor and tweet layers and the inline views; onDetached removes
 * them and releases the components, so listener and components must be set before any touch or
 * load result arrives. Touches pass from onTouchEvent to the gesture detector and its listener,
 * and one-finger scrolls go to the host, which feeds the distance back through scrollWithSlider.
 * Each scroll, zoom frame or load result ends in updateLayers, which redraws every layer and moves
 * the inline views and avatars.
 */
package jp.co.dalvozo.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.MrswAdvertisementComponents;
import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.common.components.internal.MrswClipComponents;
import jp.co.dalvozo.common.components.internal.MrswMovieComponents;
import jp.co.dalvozo.common.listeners.MrswTaskResultResponseListener;
import jp.co.dalvozo.common.listeners.MrswTaskStringResponseListener;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.MrswIssueXmlLoader;
import jp.co.dalvozo.library.file.mcfile.MrswAssets;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;
import jp.co.dalvozo.viewer.functions.edit.InputData;
import jp.co.dalvozo.viewer.functions.edit.InputDataNote;
import jp.co.dalvozo.viewer.functions.log.MrswLogSupporter;
import jp.co.dalvozo.viewer.functions.tweet.MrswTweetSupporter;
import jp.co.dalvozo.viewer.functions.tweet.SetAvatarImageTask;
import jp.co.dalvozo.viewer.functions.tweet.data.GetTweetListResponseComponents;
import jp.co.dalvozo.viewer.functions.tweet.data.TweetBalloonComponents;
import jp.co.dalvozo.viewer.functions.tweet.data.TweetComponents;

/**
 * Page view of the main viewer: one slot of ViewerSlider, a page in single mode or a sheet in
 * spread mode. It draws the page, the article hints and search/speech ranges, the editor input
 * (read only, apart from editing a note's text and minimising it), inline media and HTML, tweet
 * avatars and balloons and the advertisement, and it is the source of every ViewerListener event.
 */
public class ViewerView extends BaseViewerView {

	private static final String TAG = ViewerView.class.getSimpleName();

	/** アバター画像の基準サイズ（MrswTweetSupporter.getDisplayAvatarSizeで端末に合わせる） */
	private static final int AVATAR_SIZE = 48;

	/**
	 * Created in the constructor and inserted at child index 0, so every layer added later is
	 * drawn above the page image.
	 */
	private ViewerLayer viewerLayer = null;
	/**
	 * Exists only between onAttached and onDetached; every caller checks it for null.
	 */
	private ArticleLayer articleLayer = null;
	/**
	 * Created only when the library has the editor enabled, so taps and updates skip it otherwise.
	 */
	private EditorLayer editorLayer = null;
	/**
	 * Created and removed by toggleTweetLayer; its asynchronous load compares itself with this
	 * field to drop results for a layer that has been replaced or removed.
	 */
	private TweetLayer tweetLayer = null;
	/**
	 * At most one balloon is open; while this is non-null the next tap only closes it.
	 */
	private TweetBalloonView balloonView = null;
	/**
	 * Created once by initializeAdvertisementLayer and destroyed by disposeAdvertisementLayer,
	 * which onDetached also calls.
	 */
	private WebView advertisementView = null;
	/**
	 * Set in onBind; every tap, swipe, dialog and error goes through it.
	 */
	private ViewerListener listener;

	/**
	 * Fed every event by onTouchEvent, pinch events included, so its handlers check
	 * touchComponents.mode themselves.
	 */
	private final GestureDetector gestureDetector;

	/** A one-finger scroll of this gesture has been handed to the slider. */
	private boolean swiping = false;
	/** This gesture ended in a fling, so the slider is not settled by onSwipeUp. */
	private boolean flung = false;
	/** A frame of the scroll animation moved something; canScroll answers it. */
	private boolean refreshed = false;

	/** 検索・読み上げ範囲の矩形（シート座標） */
	private final ArrayList<Rect> selectionRects = new ArrayList<Rect>();
	/**
	 * One ARGB colour for all of selectionRects, replaced by each call of setRanges.
	 */
	private int selectionColor = 0;

	/** The tweet to show in a balloon once the tweets of this view have loaded. */
	private String pendingTweetId = null;

	/**
	 * Receives the result of each requested image file; key is the file's path and mode tells
	 * whether it belongs to the full image or the thumbnail.
	 */
	private final MrswCallbacks.MrswRequestCallback requestCallback = new MrswCallbacks.MrswRequestCallback() {
		@Override
		public void onFinished(String key, int mode, int code) {
			// A failed file is reported to the host and left unmarked, so the image is never built
			// from an incomplete set.
			if (code != 0) {
				listener.onError(code);
				return;
			}
			// Modes of 20000 and above are full-image files and 10000 to 19999 are thumbnail files.
			if (mode >= 20000) {
				// Finds the path that finished, marks it loaded, then checks all flags; the image
				// is built only when the last file arrives. For two paths, the first result gives
				// flags [true, false] and stops there, and the second gives [true, true] and goes
				// on.
				for (int index = 0; index < components.image.fine.srcPaths.length; index++) {
					if (key.equals(components.image.fine.srcPaths[index])) {
						boolean finished = true;
						components.image.fine.loadedFlags[index] = true;
						for (int loadIndex = 0; loadIndex < components.image.fine.loadedFlags.length; loadIndex++) {
							if (!components.image.fine.loadedFlags[loadIndex]) {
								finished = false;
								break;
							}
						}
						if (finished) {
							// When thumbnails are ready the image is read as slices and the tile
							// update draws them; otherwise the whole image is decoded into one
							// bitmap.
							if (components.image.thumbnailReady) {
								// スライス済み画像
								components.image.loadSlices();
								viewerLayer.requestTileUpdate();
							} else {
								// スライスしていない画像を読み込む
								components.image.fine.bitmap = MrswDecryptFileLoader.getInstance().getViewImage(libraryManager.getCacheContentDirectoryPath(),
										components.image.fine.srcPaths, 1.0f, libraryManager.getSpine());
								if (components.image.fine.bitmap != null) {
									// fitScaleを計算
									components.image.fine.scale = Math.min(MrswMathUtils.calcScale(components.image.fine.bitmap.getWidth(), components.base.viewRect.width()),
											MrswMathUtils.calcScale(components.image.fine.bitmap.getHeight(), components.base.viewRect.height()));
									// Passing false redraws the layers without scheduling another
									// tile update.
									setScrolling(false);
								} else {
									// A failed decode asks for the same file again in the
									// full-image range.
									requestAgain(key, 20000, requestCallback);
								}
							}
						}
						// A path matches at most one index, so the search stops at the first
						// match.
						break;
					}
				}
			} else if (mode >= 10000) {
				// Same bookkeeping as the full image, over the thumbnail paths and their flags.
				for (int index = 0; index < components.image.thumbnail.thumbnailPaths.length; index++) {
					if (key.equals(components.image.thumbnail.thumbnailPaths[index])) {
						boolean finished = true;
						components.image.thumbnail.loadedFlags[index] = true;
						for (int loadIndex = 0; loadIndex < components.image.thumbnail.loadedFlags.length; loadIndex++) {
							// ロード未了のページが存在する場合は終了
							if (!components.image.thumbnail.loadedFlags[loadIndex]) {
								finished = false;
								break;
							}
						}
						if (finished) {
							components.image.thumbnail.bitmap = MrswDecryptFileLoader.getInstance().getViewImage(libraryManager.getCacheContentDirectoryPath(),
									components.image.thumbnail.thumbnailPaths, 1.0f, libraryManager.getSpine());
							if (components.image.thumbnail.bitmap != null) {
								// サムネイルのfitScaleを計算
								components.image.thumbnail.scale = Math.min(MrswMathUtils.calcScale(components.image.thumbnail.bitmap.getWidth(), components.base.viewRect.width()),
										MrswMathUtils.calcScale(components.image.thumbnail.bitmap.getHeight(), components.base.viewRect.height()));
								// Only the page layer needs redrawing for a new thumbnail;
								// overlays are not affected.
								viewerLayer.invalidate();
							} else {
								// A failed decode asks for the file again in the thumbnail range.
								requestAgain(key, 10000, requestCallback);
							}
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Taps, long presses, scrolls and flings of this view. Pinches are handled in onTouchEvent, so
	 * every handler ignores the gesture while touchComponents.mode is 2.
	 */
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Called only after the double-tap timeout has passed without a second tap, so a
			// double tap never also opens an article.
			handleTap(e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Mode 2 is the pinch set by ACTION_POINTER_DOWN; a second finger must not trigger a
			// double-tap zoom.
			if (touchComponents.mode == 2) {
				return false;
			}
			// 拡大時は等倍に、等倍時はダブルタップ用の倍率に切り替える
			if (components.isOriginalScale()) {
				// The zoom target is the larger of the fill scale and the second level scale,
				// capped at maxScale; with a fill of 1.3, a level of 2.0 and a max of 4.0 the
				// target is 2.0.
				components.scale.targetScale = Math.min(Math.max(components.base.getFillScale(), components.scale.levelScales[1]), components.scale.maxScale);
			} else {
				components.scale.targetScale = components.scale.minScale;
			}
			// The focus is in content coordinates: the tap point plus the current scroll position.
			touchComponents.focusPoint.set(e.getX() + touchComponents.scroller.position.x, e.getY() + touchComponents.scroller.position.y);
			// The zoom is animated towards targetScale rather than set at once.
			touchComponents.startScroll();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (touchComponents.mode == 2) {
				return;
			}
			// Closed without animation, since a new balloon may be added straight after.
			hideTweetBalloon(false);
			listener.onLongTapPage(e.getX(), e.getY());
			// Without a login the host asks for one; with it, a balloon offers to tweet at this point.
			if (libraryManager.isEnabledTweet() && libraryManager.getPreferences().enabledTweet() && libraryManager.getPreferences().isLoginTweet()) {
				// With true the point is converted for lookups on the sheet, as
				// getPageIdByPointInSheet and the page rectangles need.
				Point point = components.toPoint(e.getX(), e.getY(), true);
				final String pageId = libraryManager.getIssueXmlLoader().getPageIdByPointInSheet(components.sheet.sheetNumber, point.x, point.y);
				if (pageId != null && MrswTweetSupporter.isPermitTweet(pageId)) {
					MrswSheets.MrswSheet.MrswPages.MrswPage page = libraryManager.getIssueXmlLoader().getPage(pageId);
					// ツイート位置はページに対する比率
					final float positionX = (float) (point.x - page.getX()) / page.getWidth();
					final float positionY = (float) (point.y - page.getY()) / page.getHeight();
					int size = MrswTweetSupporter.getDisplayAvatarSize(getContext(), AVATAR_SIZE);
					// The anchor is a square of avatar size centred on the press in view
					// coordinates; size 48 at (200, 300) gives (176, 276, 224, 324).
					Rect anchor = new Rect(0, 0, size, size);
					anchor.offset((int) e.getX() - size / 2, (int) e.getY() - size / 2);
					showBalloon(new TweetBalloonComponents(anchor, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideTweetBalloon(true);
							Bundle args = new Bundle();
							args.putString("pageId", pageId);
							args.putFloat("positionX", positionX);
							args.putFloat("positionY", positionY);
							// Dialog 502 receives the page and the fractional position of the new
							// tweet.
							listener.onShowDialog(502, args);
						}
					}));
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (touchComponents.mode == 2) {
				return false;
			}
			// Only the first scroll of a gesture closes the balloon; swiping also tells ACTION_UP
			// to settle the slider.
			if (!swiping) {
				swiping = true;
				hideTweetBalloon(true);
			}
			// The slider hands the distance back through scrollWithSlider.
			listener.onSwipe(getIndex(), distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (touchComponents.mode == 2) {
				return false;
			}
			// Set first so ACTION_UP skips onSwipeUp; reset below for vertical flings, which turn
			// no page.
			flung = true;
			// At the original scale, or when the slider is already off this view (scrollValue is
			// its offset), a fling turns the page; otherwise the zoomed page keeps moving.
			if (components.isOriginalScale() || touchComponents.scroller.scrollValue != 0) {
				// ページ送り（左右の判定はホスト側で綴じ方向に合わせる）
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0) {
						listener.onFlickLeft(getIndex());
					} else {
						listener.onFlickRight(getIndex());
					}
				} else {
					// A mostly vertical fling turns no page, so onSwipeUp still has to settle the
					// slider.
					flung = false;
				}
			} else {
				// 拡大中は慣性スクロール（速度は1フレーム40msあたりの移動量）
				touchComponents.velocity.set(-velocityX * 0.04f, -velocityY * 0.04f);
				// Velocities are negated because a finger moving right moves the scroll position
				// left.
				touchComponents.state = 1;
			}
			return true;
		}
	};

	/**
	 * The constructor only builds the page layer; everything else waits for onBind and onAttached.
	 */
	public ViewerView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		viewerLayer = new ViewerLayer(getContext());
		viewerLayer.setBackgroundColor(libraryManager.getScreenBackgroundColor(getContext()));
		viewerLayer.setLayoutParams(layoutParams);
		addView(viewerLayer, 0);
	}

	/**
	 * Components are loaded here for every slot, since the slider asks each one for its scale
	 * type. In single-page mode the page beside another on its sheet is pinned to the spine:
	 * FIT_END for the left page, FIT_START for the right one.
	 */
	public void onBind(int viewNumber, boolean spread, Rect bounds, ViewerListener l) {
		listener = l;
		components.load(viewNumber, spread, bounds);
		// FIT_CENTER is the default for spreads and for sheets that hold a single page.
		components.base.scaleType = ImageView.ScaleType.FIT_CENTER;
		// The size check also guards pages.get(0) below.
		if (!spread && components.base.pages.size() > 0) {
			ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pages = libraryManager.getIssueXmlLoader().getPageListBySheetNumber(components.sheet.sheetNumber);
			if (pages != null && pages.size() > 1) {
				// A page at x 0 is the left page of its sheet; for the other page the x is not 0
				// and FIT_START is used.
				components.base.scaleType = components.base.pages.get(0).getX() == 0 ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START;
			}
		}
	}

	public void onAttached() {
		attached = true;
		// The scale is reset so a reused view does not keep the zoom of its last page.
		components.scale.reset();
		// From here on load results come to requestCallback; onDetached removes it again.
		components.addRequests(requestCallback);

		// Articles must exist before the inline views, which are made from the object articles.
		components.overlay.articles = createArticles();
		components.overlay.embeddedViews = new ArrayList<EmbeddedComponents>();
		for (MrswArticleComponents article : components.overlay.articles) {
			if (article.getType() == MrswArticleComponents.TYPE_OBJECT) {
				addEmbeddedView(article);
			}
		}

		// Added after the inline views, so the hints and ranges are drawn over them, and the
		// editor layer over both.
		articleLayer = new ArticleLayer(getContext());
		articleLayer.setLayoutParams(layoutParams);
		addView(articleLayer);

		if (libraryManager.isEnabledEditor()) {
			editorLayer = new EditorLayer(getContext());
			editorLayer.setLayoutParams(layoutParams);
			addView(editorLayer);
		}

		toggleTweetLayer();
		// Places the inline views and avatars, which have no position until the first layout pass
		// of updateLayers.
		updateLayers();
	}

	/**
	 * The callback is removed before release so late results do not touch released components.
	 */
	public void onDetached() {
		attached = false;
		// Any gesture in progress is dropped so it cannot continue on the next page bound to this
		// view.
		touchComponents.resetState();
		// Removed before release so a late result cannot write into released components.
		components.removeRequests(requestCallback);
		// No animation: the view is leaving the screen.
		hideTweetBalloon(false);
		disposeAdvertisementLayer();
		removeTweetLayer();
		if (editorLayer != null) {
			removeView(editorLayer);
			// Clears any note being edited, so a later dialog result finds no note here.
			editorLayer.clearEditState();
			editorLayer = null;
		}
		if (articleLayer != null) {
			removeView(articleLayer);
			articleLayer = null;
		}
		if (components.overlay.embeddedViews != null) {
			for (EmbeddedComponents embedded : components.overlay.embeddedViews) {
				// Each inline view is disposed before it is removed from the layout.
				embedded.dispose();
				removeView(embedded.view);
			}
		}
		// Cleared so the next page shown here starts without the old search or speech ranges.
		selectionRects.clear();
		// コア初期化
		components.release();
	}

	/**
	 * Articles of the sheet from its four overlay lists. Only overlays whose region exists are
	 * taken.
	 */
	private ArrayList<MrswArticleComponents> createArticles() {
		// The order of the four lists sets the order of the articles, and in handleTap the first
		// matching article that the host accepts wins.
		ArrayList<MrswArticleComponents> articles = new ArrayList<MrswArticleComponents>();
		MrswIssueXmlLoader loader = libraryManager.getIssueXmlLoader();
		int sheetNumber = components.sheet.sheetNumber;

		if (loader.getOverlayAList(sheetNumber) != null) {
			for (MrswSheets.MrswSheet.MrswOverlayA a : loader.getOverlayAList(sheetNumber)) {
				// Only overlay A articles carry a target; links take no asset or range and zoom
				// overlays take only a region.
				addArticle(articles, MrswArticleComponents.TYPE_A, a.getPage(), a.getAsset(), a.getRange(), a.getRegion(), a.getTarget());
			}
		}
		if (loader.getOverlayObjectList(sheetNumber) != null) {
			for (MrswSheets.MrswSheet.MrswOverlayObject object : loader.getOverlayObjectList(sheetNumber)) {
				addArticle(articles, MrswArticleComponents.TYPE_OBJECT, object.getPage(), object.getAsset(), object.getRange(), object.getRegion(), null);
			}
		}
		if (loader.getOverlayLinkList(sheetNumber) != null) {
			for (MrswSheets.MrswSheet.MrswOverlayLink link : loader.getOverlayLinkList(sheetNumber)) {
				addArticle(articles, MrswArticleComponents.TYPE_LINK, link.getPage(), null, null, link.getRegion(), null);
			}
		}
		if (loader.getOverlayZoomList(sheetNumber) != null) {
			for (MrswSheets.MrswSheet.MrswOverlayZoom zoom : loader.getOverlayZoomList(sheetNumber)) {
				addArticle(articles, MrswArticleComponents.TYPE_ZOOM, null, null, null, zoom.getRegion(), null);
			}
		}
		return articles;
	}

	private void addArticle(ArrayList<MrswArticleComponents> articles, int type, String pageId, String assetId, String rangeId, String regionId, String target) {
		// Regions are looked up per sheet; an overlay whose region is missing is skipped, so every
		// stored article has a region rectangle.
		MrswSheets.MrswSheet.MrswRectangle region = libraryManager.getIssueXmlLoader().getRegion(components.sheet.sheetNumber, regionId);
		if (region == null) {
			return;
		}
		MrswArticleComponents article = new MrswArticleComponents();
		article.setType(type);
		article.setPageId(pageId);
		article.setAssetId(assetId);
		article.setRangeId(rangeId);
		article.setRegionId(regionId);
		article.setRegionRect(region.getRect());
		article.setTarget(target);
		// The source type is set only for an asset with a source; links and zoom overlays keep the
		// default.
		if (assetId != null) {
			MrswAssets.MrswAsset.MrswSource source = libraryManager.getIssueXmlLoader().getAssetSource(assetId);
			if (source != null) {
				article.setSourceType(MrswArticleComponents.convertTypeStringToCode(source.getType()));
			}
		}
		articles.add(article);
	}

	/**
	 * Inline views of an object: type 1 video, 2 audio, 3 HTML package. With the audio controller
	 * the audio view only marks the place, and its tap goes to the host as an article tap.
	 */
	private void addEmbeddedView(final MrswArticleComponents article) {
		String src = libraryManager.getIssueXmlLoader().getAssetSourceSrc(article.getAssetId());
		// An asset without a source path gets no inline view.
		if (src == null) {
			return;
		}
		EmbeddedComponents embedded = null;
		if (article.isHtmlPackageSourceType()) {
			final EmbeddedWebLayout webLayout = new EmbeddedWebLayout(getContext());
			webLayout.setEmbeddedWebListener(new WebGestureListener(webLayout));
			webLayout.load(libraryManager.getCacheContentDirectoryPath(), src);
			// For HTML the layout is both the view and the tap handler, and its gestures reach
			// this view through WebGestureListener.
			embedded = new EmbeddedComponents(3, webLayout, article, webLayout);
		} else if (article.isVideoSourceType() || article.isAudioSourceType()) {
			EmbeddedMediaPlayerView playerView = new EmbeddedMediaPlayerView(getContext());
			playerView.setMedia(src, article.getSourceType(), new EmbeddedMediaPlayerListener() {
				@Override
				public void onChangedFullscreen(MrswMovieComponents component) {
					// フルスクリーン再生はホストに任せる
					listener.onTapPageArticle(getIndex(), article, getDisplayRect(article.getRegionRect()), component);
				}

				@Override
				public void onError(String message) {
					Bundle args = new Bundle();
					args.putString("message", message);
					listener.onShowDialog(100, args);
				}

				@Override
				public void onStop() {
				}
			});
			if (article.isVideoSourceType()) {
				embedded = new EmbeddedComponents(1, playerView, article, playerView);
			} else {
				// With the audio controller enabled the tap handler is null, so a tap on the audio
				// view falls through to the article and the host.
				embedded = new EmbeddedComponents(2, playerView, article, libraryManager.isEnabledAudioController() ? null : playerView);
			}
		}
		if (embedded != null) {
			// Appended as a child of this view and tracked so updateLayers can move it and
			// onDetached can dispose of it.
			addView(embedded.view);
			components.overlay.embeddedViews.add(embedded);
		}
	}

	/**
	 * Sheet rectangle to view coordinates at the current scale and scroll.
	 */
	private Rect toViewRect(Rect rect) {
		// The rectangle is copied so the caller's sheet rectangle is left unchanged; the base
		// offsets are removed before the scale and scroll conversion.
		Rect viewRect = new Rect(rect);
		viewRect.offset(-components.base.offsetX, -components.base.offsetY);
		return components.convertRect(viewRect);
	}

	/**
	 * Sheet rectangle to the coordinates of the slider's visible area, where the host places its
	 * windows.
	 */
	private Rect getDisplayRect(Rect rect) {
		Rect displayRect = toViewRect(rect);
		// Adds this view's left inside the slider minus the slider's scroll; for a view at left
		// 1080 in a slider scrolled by 1080 the shift is 0.
		displayRect.offset(getLeft() - ((View) getParent()).getScrollX(), getTop());
		return displayRect;
	}

	/**
	 * Order: an open balloon closes, a tweet avatar opens its balloon, outside the page, inline
	 * media, notes, articles, and else the page itself.
	 */
	private void handleTap(float x, float y) {
		// While a balloon is open a tap only closes it and reaches nothing else.
		if (balloonView != null) {
			hideTweetBalloon(true);
			return;
		}
		if (tweetLayer != null) {
			String tweetId = tweetLayer.getTweetIdAt((int) x, (int) y);
			if (tweetId != null) {
				showTweetBalloon(tweetId);
				return;
			}
		}

		// With false the point is tested against the page area; a tap outside it goes to the host
		// as a tap outside.
		Point local = components.toPoint(x, y, false);
		if (!components.contains2(local.x, local.y)) {
			listener.onTapPageOutside();
			return;
		}
		// Sheet coordinates, used for the note and article regions below.
		Point point = components.toPoint(x, y, true);

		Rect hitRect = new Rect();
		for (EmbeddedComponents embedded : components.overlay.embeddedViews) {
			embedded.view.getHitRect(hitRect);
			// Hit rectangles are in this view's coordinates, so the raw tap point is used; a view
			// that does not take the tap lets the search go on.
			if (hitRect.contains((int) x, (int) y) && embedded.handleTap()) {
				return;
			}
		}

		// A tap on a note is consumed by the editor before articles are tried.
		if (editorLayer != null && editorLayer.handleTap(point)) {
			return;
		}

		// Each article under the point is offered in turn; if the host declines one, the next is
		// tried, and only then is it a plain tap inside.
		for (MrswArticleComponents article : components.overlay.articles) {
			if (article.getRegionRect().contains(point.x, point.y)) {
				if (article.getType() == MrswArticleComponents.TYPE_ZOOM) {
					// 拡大表示はナビゲーション（コマ）単位で行う
					String destination = getZoomDestination(article.getRegionId());
					// The zoom goes to the host only when its destination has a navigation
					// rectangle on this sheet.
					if (destination != null && libraryManager.getIssueXmlLoader().getNavigationRect(components.sheet.sheetNumber, destination) != null
							&& listener.onTapPageNavigation(getIndex(), destination)) {
						return;
					}
				} else if (listener.onTapPageArticle(getIndex(), article, getDisplayRect(article.getRegionRect()), null)) {
					return;
				}
			}
		}

		// Reached when nothing above consumed the tap.
		listener.onTapPageInside(getIndex(), x, y);
	}

	private String getZoomDestination(String regionId) {
		// Zoom articles come only from a non-null zoom list, so the list is present whenever a
		// zoom article calls this.
		for (MrswSheets.MrswSheet.MrswOverlayZoom zoom : libraryManager.getIssueXmlLoader().getOverlayZoomList(components.sheet.sheetNumber)) {
			if (regionId.equals(zoom.getRegion())) {
				return zoom.getDestination();
			}
		}
		return null;
	}

	/**
	 * Every event is consumed. Pinches zoom or scroll the page here; the rest goes to the gesture
	 * detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// The reset comes first, so a double tap on this down can start its zoom.
			handleTouchDown(event);
			touchComponents.downPoint.set(event.getX(), event.getY());
			// The slider offset is zero at the start of a gesture; scrollWithSlider sets it again.
			touchComponents.scroller.scrollValue = 0;
			swiping = false;
			flung = false;
		}

		// The detector sees every event, including pinches, so its handlers filter mode 2
		// themselves.
		gestureDetector.onTouchEvent(event);

		switch (action) {

		case MotionEvent.ACTION_POINTER_DOWN:
			// ピンチイン／ピンチアウト
			touchComponents.mode = 2;
			touchComponents.velocity.set(0, 0);
			// The starting distance between the first two pointers is the base for the scale
			// factor.
			touchComponents.scaleStart = MrswMathUtils.calcPointerDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchComponents.mode == 2 && event.getPointerCount() >= 2) {
				touchComponents.moved = true;
				// Only half of the finger movement is applied.
				float newDistance = MrswMathUtils.calcPointerDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
				// With a start of 200 px and fingers now 300 px apart the distance becomes 250, so
				// the factor is 1.25.
				newDistance = touchComponents.scaleStart + (newDistance - touchComponents.scaleStart) * 0.5f;
				float scaleFactor = newDistance / touchComponents.scaleStart;
				// state: 1 = 拡縮, 2 = スクロール
				if (touchComponents.state == 1
						|| (touchComponents.state != 3 && Math.abs(newDistance - touchComponents.scaleStart) > MrswMathUtils.convertDpToPixel(getContext(), 8))) {
					touchComponents.state = 1;
					// currentScale follows the fingers freely; only targetScale is kept within the
					// limits.
					components.scale.currentScale *= scaleFactor;
					// The zoom animation on touch up brings currentScale back within the limits.
					components.scale.targetScale = Math.min(Math.max(components.scale.currentScale, components.scale.minScale), components.scale.maxScale);

					// 2本の指の中点を拡縮の中心にする
					touchComponents.focusPoint.x = ((event.getX(0) + event.getX(1)) / 2.0f) + touchComponents.scroller.position.x;
					touchComponents.focusPoint.y = ((event.getY(0) + event.getY(1)) / 2.0f) + touchComponents.scroller.position.y;
					// Shifting the position by focus times (factor - 1) keeps the midpoint under
					// the fingers; a focus x of 500 at factor 1.1 moves the position by 50 and the
					// focus to 550.
					touchComponents.scroller.position.offset(touchComponents.focusPoint.x * (scaleFactor - 1.0f), touchComponents.focusPoint.y * (scaleFactor - 1.0f));
					clampToView(touchComponents.scroller.position);
					touchComponents.focusPoint.set(touchComponents.focusPoint.x * scaleFactor, touchComponents.focusPoint.y * scaleFactor);

					setScrolling(true);
				} else if (!components.isOriginalScale()) {
					// スクロール
					float dx = touchComponents.downPoint.x - event.getX();
					float dy = touchComponents.downPoint.y - event.getY();
					if (touchComponents.state == 2 || Math.abs(dx) >= MrswMathUtils.convertDpToPixel(getContext(), 8) || Math.abs(dy) >= MrswMathUtils.convertDpToPixel(getContext(), 8)) {
						touchComponents.state = 2;
						touchComponents.scroller.position.offset(dx, dy);
						clampToView(touchComponents.scroller.position);

						setScrolling(true);

						// The reference point moves with each step, so the next move adds only the
						// new distance.
						touchComponents.downPoint.set(event.getX(), event.getY());
					}
				}
				// Updated on every move, so each factor is relative to the previous move and the
				// product gives the whole pinch.
				touchComponents.scaleStart = newDistance;
			}
			break;

		case MotionEvent.ACTION_UP:
			// A swipe that ended without a fling leaves the slider to the host to settle.
			if (swiping && !flung) {
				listener.onSwipeUp();
			}
			handleTouchUp(event);
			break;

		default:
			break;
		}
		// すべてのイベントを消費する
		return true;
	}

	/**
	 * Moves the page by the slider's scroll. While the slider is off this view (sliderOffset, its
	 * scroll from this view's left) it takes the horizontal distance until it is back; the page
	 * takes the rest, and what the page cannot take goes back to the slider.
	 *
	 * @return 横方向でスライダーが移動する量
	 */
	public float scrollWithSlider(float distanceX, float distanceY, int sliderOffset) {
		// sliderOffset 30 with distanceX -50 has opposite signs and is larger, so the slider takes
		// -30 and the page -20; with distanceX 10 the slider takes all 10.
		float sliderX = 0;
		float scrollX = distanceX;
		if (sliderOffset != 0) {
			if ((sliderOffset > 0) == (distanceX > 0)) {
				sliderX = distanceX;
			} else {
				sliderX = Math.abs(distanceX) > Math.abs(sliderOffset) ? -sliderOffset : distanceX;
			}
			scrollX = distanceX - sliderX;
		}

		PointF position = touchComponents.scroller.position;
		// The wanted x is kept so any part lost to clamping can be given to the slider.
		float x = position.x + scrollX;
		position.offset(scrollX, distanceY);
		clampToView(position);
		// At the right edge with position x 500 and scrollX 20 the clamp keeps 500, so the 20 goes
		// to the slider.
		sliderX += x - position.x;

		// The new slider offset from this view, truncated; onFling reads it to choose a page turn
		// over inertia.
		touchComponents.scroller.scrollValue = sliderOffset + (int) sliderX;
		setScrolling(true);
		return sliderX;
	}

	public void fitDisplayScale() {
		touchComponents.resetState();
		components.scale.reset();
		// The target equals the reset scale, so no zoom animation follows.
		components.scale.targetScale = components.scale.currentScale;
		setScrolling(true);
	}

	/**
	 * @return 再生中のメディアを停止した場合はtrue
	 */
	public boolean stopEmbeddedMediaPlayer() {
		boolean stopped = false;
		if (components.overlay.embeddedViews != null) {
			for (EmbeddedComponents embedded : components.overlay.embeddedViews) {
				// The or-assignment does not short-circuit, so every view is stopped even after
				// one reports playback.
				stopped |= embedded.handleStop();
			}
		}
		return stopped;
	}

	@Override
	public void showArticleLayer() {
		if (articleLayer != null) {
			articleLayer.show();
		}
	}

	@Override
	public void hideArticleLayer(int duration) {
		if (articleLayer != null) {
			articleLayer.hide(duration);
		}
	}

	public void hideArticleLayer() {
		// The default delay comes from the library's animation resource.
		hideArticleLayer(getResources().getInteger(R.integer.mrsw_animation_duration_hide_asset_with_scroll));
	}

	/** 検索結果の範囲を表示する */
	public void setHighlight(String assetId, ArrayList<String> rangeIds) {
		// Translucent orange; the speech ranges below use translucent blue.
		setRanges(assetId, rangeIds, Color.argb(96, 255, 160, 0));
	}

	/** 読み上げ中の範囲を表示する */
	public void setSelection(String assetId, ArrayList<String> rangeIds) {
		setRanges(assetId, rangeIds, Color.argb(96, 0, 160, 255));
	}

	private void setRanges(String assetId, ArrayList<String> rangeIds, int color) {
		// The previous ranges are replaced, never added to; ranges with no region on this sheet
		// are left out.
		selectionRects.clear();
		selectionColor = color;
		for (String rangeId : rangeIds) {
			MrswSheets.MrswSheet.MrswRectangle region = libraryManager.getIssueXmlLoader().getRegion(components.sheet.sheetNumber, assetId, rangeId);
			if (region != null) {
				selectionRects.add(region.getRect());
			}
		}
		if (articleLayer != null) {
			articleLayer.invalidate();
		}
	}

	public void clearArticleSelection() {
		selectionRects.clear();
		if (articleLayer != null) {
			articleLayer.invalidate();
		}
	}

	/** 書き込み情報を読み直して再描画する */
	public void updateEditorLayer() {
		if (editorLayer != null) {
			// A null set makes the next draw or tap read the input data again.
			editorLayer.dataSet = null;
			editorLayer.invalidate();
		}
	}

	/** 付箋の編集を取り消す（付箋ダイアログのキャンセル） */
	public void notifyEditorUpdate() {
		if (editorLayer != null) {
			editorLayer.cancelEdit();
			editorLayer.invalidate();
		}
	}

	/**
	 * Only the view whose note opened the dialog takes the text; the slider calls every view of
	 * the sheet.
	 */
	public void updateInputNote(int inputId, String text) {
		// note is set only while a note dialog opened from this layer is open, so views of other
		// pages ignore the result.
		if (editorLayer != null && editorLayer.note != null && editorLayer.note.getInputId() == inputId) {
			editorLayer.finishNoteEdit(inputId, text);
		}
	}

	/** ツイートの表示設定に合わせてツイートレイヤーを表示・消去する */
	public void toggleTweetLayer() {
		// The library must allow tweets and the user's preference must have them on.
		if (libraryManager.isEnabledTweet() && libraryManager.getPreferences().enabledTweet()) {
			if (tweetLayer == null) {
				tweetLayer = new TweetLayer(getContext());
				tweetLayer.setLayoutParams(layoutParams);
				addView(tweetLayer);
				// Loading is asynchronous; avatars appear when the list arrives.
				tweetLayer.load();
			}
		} else {
			hideTweetBalloon(false);
			removeTweetLayer();
		}
	}

	/** ツイートを読み直す */
	public void updateTweetLayer() {
		if (tweetLayer != null) {
			tweetLayer.load();
		}
	}

	private void removeTweetLayer() {
		if (tweetLayer != null) {
			removeView(tweetLayer);
			tweetLayer = null;
		}
	}

	/**
	 * A tweet not loaded yet is shown once the tweets of this view arrive.
	 */
	public void showTweetBalloon(String tweetId) {
		// Any open balloon closes at once and an earlier pending tweet is dropped.
		hideTweetBalloon(false);
		pendingTweetId = null;
		if (tweetLayer != null) {
			TweetComponents tweet = tweetLayer.getTweet(tweetId);
			if (tweet == null) {
				// setTweets shows this tweet after the next list arrives.
				pendingTweetId = tweetId;
				return;
			}
			showBalloon(new TweetBalloonComponents(tweetLayer.getAvatarRect(tweetId), tweet.getTweetId(), tweet.getScreenName(), tweet.getMessage(),
					MrswTweetSupporter.getDateFormatString(tweet.getCreatedAt()), tweet.getIconUrl()));
		}
	}

	private void showBalloon(TweetBalloonComponents balloon) {
		balloonView = new TweetBalloonView(getContext());
		// Added last and filling the view, so the balloon lies over every layer.
		addView(balloonView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		balloonView.show(balloon);
	}

	/**
	 * @param animate 消去アニメーションを行うかどうか
	 */
	public void hideTweetBalloon(boolean animate) {
		if (balloonView != null) {
			final TweetBalloonView view = balloonView;
			// Cleared first, so handleTap treats the balloon as closed while it is still fading
			// out.
			balloonView = null;
			if (animate) {
				view.dismiss();
				// Removal waits TIME_MEDIUM so the dismiss animation can run.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						removeView(view);
					}
				}, libraryManager.TIME_MEDIUM);
			} else {
				removeView(view);
			}
		}
	}

	/**
	 * The advertisement is a web page of the given size in dp at the bottom centre. Only the
	 * current view of the slider shows it.
	 */
	public void initializeAdvertisementLayer() {
		// Created only once, and only when the library has an advertisement.
		if (advertisementView == null && libraryManager.isEnabledAdvertisement()) {
			MrswAdvertisementComponents advertisement = libraryManager.getAdvertisementComponents();
			advertisementView = new WebView(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					MrswMathUtils.convertDpToPixel(getContext(), advertisement.getWidth()),
					MrswMathUtils.convertDpToPixel(getContext(), advertisement.getHeight()));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(advertisementView, params);
			advertisementView.loadUrl(advertisement.getUrl());
		}
	}

	public void disposeAdvertisementLayer() {
		if (advertisementView != null) {
			removeView(advertisementView);
			// The web view is destroyed after leaving the layout and the field cleared, so it can
			// be created again.
			advertisementView.destroy();
			advertisementView = null;
		}
	}

	/**
	 * Redraws every layer and moves the inline views and avatars to the current scale and scroll.
	 */
	private void updateLayers() {
		viewerLayer.invalidate();
		if (articleLayer != null) {
			articleLayer.invalidate();
		}
		if (editorLayer != null) {
			editorLayer.invalidate();
		}
		if (tweetLayer != null) {
			tweetLayer.layoutAvatars();
		}
		// The overlay or its list may be missing; both are checked before the inline views are
		// placed.
		if (components.overlay != null && components.overlay.embeddedViews != null) {
			float scale = components.getFineScale();
			for (EmbeddedComponents embedded : components.overlay.embeddedViews) {
				// Each inline view is placed at the scroll position plus the base offset in screen
				// pixels at the fine scale.
				embedded.layoutView(touchComponents.scroller.getX() + Math.round(components.base.offsetX * scale),
						touchComponents.scroller.getY() + Math.round(components.base.offsetY * scale), scale);
			}
		}
	}

	@Override
	protected void refreshView() {
		// Records that this frame moved something, for canScroll.
		refreshed = true;
		updateLayers();
	}

	@Override
	protected void setScrolling(boolean update) {
		if (update) {
			// Only an actual move or zoom asks for new tiles; the layers are always moved.
			viewerLayer.scheduleTileUpdate();
		}
		updateLayers();
	}

	/**
	 * The animation goes on while its last frame still moved the page.
	 */
	@Override
	protected boolean canScroll() {
		// Reading clears the flag, so each answer covers only the frames since the last call.
		boolean result = refreshed;
		refreshed = false;
		return result;
	}

	/**
	 * Loads the tiles for the final position and logs the part of the page left on screen.
	 */
	@Override
	protected void onScrollEnd() {
		viewerLayer.scheduleTileUpdate();
		// Logged only when the page is zoomed; a scroll x of 200 on an image 2000 px wide gives
		// 0.1, and a view 1000 px wide gives a width of 0.5.
		if (MrswLogSupporter.TRACE_CLIP && components.scale != null && !components.isOriginalScale()) {
			float scale = components.getFineScale();
			float imageWidth = components.base.pageRect.width() * scale;
			float imageHeight = components.base.pageRect.height() * scale;
			MrswClipComponents clip = new MrswClipComponents(new PointF(touchComponents.scroller.position.x / imageWidth, touchComponents.scroller.position.y / imageHeight),
					components.base.viewRect.width() / imageWidth, components.base.viewRect.height() / imageHeight);
			MrswLogSupporter.postLogTapEventForClip(getContext(), clip, getIndex(), components.base.singlePage);
		}
	}

	@Override
	protected void onPageChanged() {
	}

	/**
	 * Gestures forwarded by an inline HTML view, in its own coordinates. They take the same paths
	 * as those of this view.
	 */
	private final class WebGestureListener implements EmbeddedWebListener {
		private final View webLayout;

		WebGestureListener(View webLayout) {
			this.webLayout = webLayout;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Same resets as ACTION_DOWN in onTouchEvent, since the web view keeps the touches.
			handleTouchDown(e);
			touchComponents.scroller.scrollValue = 0;
			swiping = false;
			flung = false;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = gestureListener.onFling(e1, e2, velocityX, velocityY);
			// The touch up is run here with the fling's last event, after the fling is handled.
			handleTouchUp(e2);
			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return gestureListener.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Coordinates are shifted by the web layout's position into this view's coordinates
			// before the tap order is applied.
			handleTap(e.getX() + webLayout.getLeft(), e.getY() + webLayout.getTop());
			return true;
		}

		@Override
		public boolean onSwipeUp() {
			// Passed to the host as is, without the swiping and flung checks of ACTION_UP.
			return listener.onSwipeUp();
		}
	}

	/**
	 * Hints of the tappable regions, shown while the page moves and hidden after a delay, and the
	 * search or speech ranges, shown until cleared.
	 */
	private final class ArticleLayer extends View {
		private final Paint paint = new Paint();
		private boolean shown = false;

		private final Runnable hideTask = new Runnable() {
			@Override
			public void run() {
				shown = false;
				invalidate();
			}
		};

		public ArticleLayer(Context context) {
			super(context);
		}

		private void show() {
			// A pending hide is cancelled so the hints stay while the page keeps moving.
			removeCallbacks(hideTask);
			if (!shown) {
				shown = true;
				invalidate();
			}
		}

		private void hide(int delay) {
			// Posting again restarts the delay, so only the last call of a burst hides the hints.
			removeCallbacks(hideTask);
			postDelayed(hideTask, delay);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Nothing is drawn while the overlay is missing.
			if (components.overlay == null) {
				return;
			}
			paint.setStyle(Paint.Style.FILL);
			if (shown) {
				// Region hints in translucent blue, drawn only while shown.
				paint.setColor(Color.argb(64, 0, 96, 255));
				for (MrswArticleComponents article : components.overlay.articles) {
					canvas.drawRect(toViewRect(article.getRegionRect()), paint);
				}
			}
			// The ranges are drawn whether the hints are shown or not.
			paint.setColor(selectionColor);
			for (Rect rect : selectionRects) {
				canvas.drawRect(toViewRect(rect), paint);
			}
		}
	}

	/**
	 * Pen strokes, highlights and notes of the sheet, drawn over the page. A tap on a note opens
	 * its text for editing or minimises and restores it.
	 */
	private final class EditorLayer extends BaseEditorLayer {

		public EditorLayer(Context context) {
			super(context);
		}

		/**
		 * @return 付箋をタップした場合はtrue
		 */
		private boolean handleTap(Point point) {
			// The set is read on first use and after updateEditorLayer clears it.
			if (dataSet == null) {
				dataSet = editorSupporter.getCurrentInputData(getContext(), components.sheet.sheetId);
			}
			ArrayList<InputDataNote> noteList = dataSet.getNoteDataList();
			// Later notes are drawn on top, so the search runs from the end.
			for (int index = noteList.size() - 1; index >= 0; index--) {
				InputDataNote data = noteList.get(index);
				// -1 means the note was not hit; 2 is the text, 5 and 10 the minimise and restore
				// controls, and any other code is consumed without action.
				int tap = data.getTappedComponent(point.x, point.y, components.getCurrentScale());
				if (tap != -1) {
					switch (tap) {
					case 2:
						// 編集
						note = data;
						Bundle args = new Bundle();
						args.putInt("inputId", data.getInputId());
						args.putString("inputText", data.getText());
						listener.onShowDialog(501, args);
						break;
					case 5:
					case 10:
						// 最小化・最小化解除
						editorSupporter.setMinimizedNote(data.getInputId(), tap == 5);
						dataSet.bringNoteToFront(data.getInputId());
						commitEdit(dataSet);
						listener.onUpdateEditorLayer();
						break;
					default:
						break;
					}
					// Any hit on a note consumes the tap, even with a code that does nothing.
					return true;
				}
			}
			return false;
		}

		/**
		 * The set is reloaded, so a refresh while the dialog was open does not matter.
		 */
		private void finishNoteEdit(int inputId, String text) {
			dataSet = editorSupporter.getCurrentInputData(getContext(), components.sheet.sheetId);
			InputDataNote data = dataSet.getNoteData(inputId);
			// Unchanged text saves nothing and keeps the note's date.
			if (data != null && !text.equals(data.getText())) {
				data.setText(text);
				data.setDate(new Date());
				dataSet.bringNoteToFront(inputId);
				commitEdit(dataSet);
			}
			// 編集を終了
			dataSet = null;
			cancelEdit();
			listener.onUpdateEditorLayer();
		}

		/**
		 * Everything is clipped to the page area, shifted by the scroll position.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			if (components.base == null) {
				return;
			}
			float scale = components.getFineScale();
			// The page size in screen pixels shifted by the scroll, so input outside the page is
			// not drawn.
			boundsRect.set(0, 0, MrswMathUtils.round(components.base.pageRect.width() * scale), MrswMathUtils.round(components.base.pageRect.height() * scale));
			boundsRect.offset(-touchComponents.scroller.getX(), -touchComponents.scroller.getY());

			// Paired with restore at the end so the clip does not reach later drawing.
			canvas.save();
			canvas.clipRect(boundsRect);

			if (dataSet == null) {
				dataSet = editorSupporter.getCurrentInputData(getContext(), components.sheet.sheetId);
			}

			// Decoded at most once per draw and recycled at the end, however many notes there are.
			Bitmap noteMinimizeImageBitmap = null;
			for (InputData data : dataSet.getInputDataList()) {
				switch (data.getModeType()) {

				// 注釈モード
				case 2:
					if (editorSupporter.isMinimizedNote(data.getInputId())) {
						Bitmap bitmap = data.getNoteMinimizedImage(getContext());
						if (bitmap == null) {
							break;
						}
						// Only the top left is wanted; a rectangle of the bitmap's size is
						// converted, then the bitmap is drawn at the fine scale from there and
						// recycled.
						clipRect.set(data.getDrawRect().left, data.getDrawRect().top, data.getDrawRect().left + bitmap.getWidth(), data.getDrawRect().top + bitmap.getHeight());
						clipRect.set(toViewRect(clipRect));
						tempRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
						dirtyRect.set(clipRect.left, clipRect.top, clipRect.left + (int) (bitmap.getWidth() * scale), clipRect.top + (int) (bitmap.getHeight() * scale));
						canvas.drawBitmap(bitmap, tempRect, dirtyRect, null);
						bitmap.recycle();
					} else {
						clipRect.set(toViewRect(data.getDrawRect()));

						Drawable drawable = ContextCompat.getDrawable(getContext(), data.getNoteFrameResourceId());
						drawable.setBounds(clipRect);
						drawable.draw(canvas);

						// Header text is 20 page units and body text 40, scaled to the screen.
						float unit = ((float) clipRect.right - clipRect.left) / ((float) data.getDrawRect().right - data.getDrawRect().left);
						int headerHeight = (int) (unit * 20.0);
						String headerText = data.getTitle(getContext());
						textPaint.setTextSize(headerHeight);
						textPaint.setColor(Color.WHITE);
						// The text width leaves room for a square the size of the header.
						int textLayoutWidth = (clipRect.right - clipRect.left) - (headerHeight + 4);
						drawable = ContextCompat.getDrawable(getContext(), R.drawable.mrsw_edit_frame_title);
						drawable.setBounds(clipRect.left, clipRect.top, clipRect.right, clipRect.top + headerHeight + 25);
						drawable.draw(canvas);
						if (headerText != null) {
							// The title is cut to what fits 100 px less than the text width, clear
							// of the minimise button.
							canvas.drawText(headerText.substring(0, textPaint.breakText(headerText, true, textLayoutWidth - 100, null)), clipRect.left + 5, clipRect.top + headerHeight + 5, textPaint);
						}

						// 最小化ボタン
						if (noteMinimizeImageBitmap == null) {
							noteMinimizeImageBitmap = BaseViewerView.decodeResource(getResources(), R.drawable.mrsw_edit_note_minimize);
						}
						tempRect.set(0, 0, noteMinimizeImageBitmap.getWidth(), noteMinimizeImageBitmap.getHeight());
						// The button sits at the right of the header.
						dirtyRect.set(clipRect.right - (headerHeight + 40), clipRect.top, clipRect.right - 20, clipRect.top + headerHeight + 20);
						canvas.drawBitmap(noteMinimizeImageBitmap, tempRect, dirtyRect, null);

						// 本文（改行と幅で折り返し、枠に収まる行まで）
						int textHeight = (int) (unit * 40.0);
						textPaint.setTextSize(textHeight);
						textPaint.setColor(Color.BLACK);
						int baseline = clipRect.top + textHeight + 40;
						textLoop:
						for (String line : data.getText().split("\n", -1)) {
							do {
								// Drawing stops once the baseline passes 40 px above the frame
								// bottom; the rest of the text is not shown.
								if (baseline > clipRect.bottom - 40) {
									break textLoop;
								}
								int count = textPaint.breakText(line, true, textLayoutWidth, null);
								canvas.drawText(line, 0, count, clipRect.left + 10, baseline, textPaint);
								baseline += textHeight;
								line = line.substring(count);
								// When nothing fits, as for an empty line, the loop ends after one
								// line step instead of repeating without progress.
								if (count == 0) {
									break;
								}
							} while (line.length() > 0);
						}
					}
					break;

				// ブラシモード
				case 1:
					// The stroke paint is made once and reused; only colour and width change per
					// input.
					if (strokePaint == null) {
						strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						strokePaint.setAntiAlias(true);
						strokePaint.setFilterBitmap(true);
						strokePaint.setPathEffect(pathEffect);
						strokePaint.setStyle(Paint.Style.STROKE);
						strokePaint.setStrokeJoin(Paint.Join.ROUND);
						strokePaint.setStrokeCap(Paint.Cap.ROUND);
					}
					strokePaint.setColor(data.getColor());
					// Stroke width is in page units and scaled like the page.
					strokePaint.setStrokeWidth(data.getStroke() * scale);
					ArrayList<Point> penPointList = data.getDrawPointList();
					ArrayList<Boolean> penHashList = data.getEraseList();
					// A stroke needs at least two points to have a segment.
					if (penPointList.size() <= 1) {
						break;
					}
					strokePath.reset();
					boolean isFirst = true;
					for (int cnt = 0; cnt < penPointList.size() - 1; cnt++) {
						// A true flag at cnt leaves out the segment from cnt to cnt+1.
						if (penHashList.get(cnt)) {
							// 線が途切れる
							canvas.drawPath(strokePath, strokePaint);
							strokePath.reset();
							isFirst = true;
							continue;
						}
						Point point1 = penPointList.get(cnt);
						Point point2 = penPointList.get(cnt + 1);
						// Both endpoints are packed into one Rect so a single conversion takes both.
						clipRect.set(point1.x, point1.y, point2.x, point2.y);
						clipRect.set(toViewRect(clipRect));
						if (isFirst) {
							// A run starts with moveTo; later segments only extend it.
							strokePath.moveTo(clipRect.left, clipRect.top);
							isFirst = false;
						}
						strokePath.lineTo(clipRect.right, clipRect.bottom);
					}
					canvas.drawPath(strokePath, strokePaint);
					break;

				// 蛍光ペンモード
				case 3:
					fillPaint.setColor(data.getColor());
					fillPaint.setStrokeWidth(data.getStroke() * scale);
					// A highlight is one straight line from start to end at its stroke width.
					Point point1 = data.getPointStart();
					Point point2 = data.getPointEnd();
					// Both ends go through one Rect, as for pen strokes.
					clipRect.set(point1.x, point1.y, point2.x, point2.y);
					clipRect.set(toViewRect(clipRect));
					if (valueArray == null) {
						valueArray = new float[4];
					}
					valueArray[0] = clipRect.left;
					valueArray[1] = clipRect.top;
					valueArray[2] = clipRect.right;
					valueArray[3] = clipRect.bottom;
					canvas.drawLines(valueArray, fillPaint);
					break;
				default:
					break;
				}
			}
			if (noteMinimizeImageBitmap != null) {
				noteMinimizeImageBitmap.recycle();
			}

			canvas.restore();
		}
	}

	/**
	 * Avatars of the tweets on the pages of this view, placed at their page position. The issue
	 * info is loaded first so that tweet permission and account sizes are known.
	 */
	private final class TweetLayer extends FrameLayout {
		private GetTweetListResponseComponents tweets = null;
		private final ArrayList<ImageView> avatarViews = new ArrayList<ImageView>();
		/** アバターの中心（シート座標） */
		private final ArrayList<Point> avatarPoints = new ArrayList<Point>();

		public TweetLayer(Context context) {
			super(context);
		}

		private void load() {
			// The page ids of this view joined with commas, used as the query for the tweet list.
			final String pageIds = libraryManager.getIssueXmlLoader().getPageNumberString(getIndex(), components.base.singlePage, ",");
			MrswTweetSupporter.getInfoResponse(new MrswTaskResultResponseListener() {
				@Override
				public void onFinish(boolean result) {
					MrswTweetSupporter.getTweetListResponse(pageIds, new MrswTaskStringResponseListener() {
						@Override
						public void onFinish(String output) {
							// The view may have been detached or the layer closed meanwhile.
							if (tweetLayer == TweetLayer.this) {
								GetTweetListResponseComponents response = new GetTweetListResponseComponents();
								response.setData(output);
								setTweets(response);
							}
						}
					});
				}
			});
		}

		private void setTweets(GetTweetListResponseComponents response) {
			// Every load rebuilds the avatars from scratch.
			removeAllViews();
			avatarViews.clear();
			avatarPoints.clear();
			tweets = response;
			if (tweets.isSuccess()) {
				for (int i = 0; i < tweets.getTweetCount(); i++) {
					TweetComponents tweet = tweets.getTweet(i);
					// A tweet whose page is not shown in this view gets no avatar.
					for (MrswSheets.MrswSheet.MrswPages.MrswPage page : components.base.pages) {
						if (page.getId().equals(tweet.getPageNo())) {
							try {
								// ツイート位置はページに対する比率
								avatarPoints.add(new Point(page.getX() + Math.round(Float.parseFloat(tweet.getAreaX()) * page.getWidth()),
										page.getY() + Math.round(Float.parseFloat(tweet.getAreaY()) * page.getHeight())));
							} catch (NumberFormatException e) {
								// A position that cannot be parsed skips the tweet; no point is
								// added, so points and views keep the same indices.
								break;
							}
							ImageView avatarView = new ImageView(getContext());
							avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							avatarView.setTag(tweet.getTweetId());
							int iconSize = tweet.getIconSize();
							// Integer.MAX_VALUE means the tweet gives no icon size, and the
							// default size is used.
							int size = MrswTweetSupporter.getDisplayAvatarSize(getContext(), iconSize != Integer.MAX_VALUE ? iconSize : AVATAR_SIZE);
							addView(avatarView, new FrameLayout.LayoutParams(size, size));
							avatarViews.add(avatarView);
							// The avatar image is loaded in the background into the view just
							// added.
							MrswTaskSupporter.executeTask(new SetAvatarImageTask(avatarView, null), tweet.getIconUrl());
							break;
						}
					}
				}
			}
			layoutAvatars();

			// A balloon asked for before the list arrived is shown now.
			if (pendingTweetId != null) {
				showTweetBalloon(pendingTweetId);
			}
		}

		private void layoutAvatars() {
			for (int i = 0; i < avatarViews.size(); i++) {
				ImageView avatarView = avatarViews.get(i);
				Point point = avatarPoints.get(i);
				// The point is converted as an empty rectangle, since only rectangles are
				// converted.
				Rect rect = toViewRect(new Rect(point.x, point.y, point.x, point.y));
				int size = avatarView.getLayoutParams().width;
				// Each avatar is centred on its point, with the size chosen in setTweets.
				avatarView.setLayoutParams(MrswUtils.getPositioningLayoutParams(rect.left - size / 2, rect.top - size / 2, size, size));
			}
		}

		private TweetComponents getTweet(String tweetId) {
			return tweets != null ? tweets.getTweet(tweetId) : null;
		}

		private Rect getAvatarRect(String tweetId) {
			Rect rect = new Rect();
			for (ImageView avatarView : avatarViews) {
				if (tweetId.equals(avatarView.getTag())) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarView.getLayoutParams();
					// The margins set by layoutAvatars give the avatar's rectangle in this view's
					// coordinates; an unknown id gives an empty one.
					rect.set(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
					break;
				}
			}
			return rect;
		}

		private String getTweetIdAt(int x, int y) {
			// The search runs from the end because later avatars lie on top.
			for (int i = avatarViews.size() - 1; i >= 0; i--) {
				String tweetId = (String) avatarViews.get(i).getTag();
				if (getAvatarRect(tweetId).contains(x, y)) {
					return tweetId;
				}
			}
			return null;
		}
	}
}
