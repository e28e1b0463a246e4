/*
 * Shows one sheet's table-of-contents thumbnail with a loading indicator, bookmark badges and
 * selection highlights, and turns touches into tap and swipe events for the viewer. onBind builds
 * a fresh PrivateComponents with geometry, pages and thumbnail paths, and adds the drawing layer,
 * badges and indicator. onAttached then requests every thumbnail after a short delay. Once every
 * path has loaded, requestCallback composes one bitmap, works out the scales and redraws.
 * onDetached stops pending work. Every public method reads the components created in onBind, so
 * onBind must run first.
 */
package jp.co.dalvozo.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.utils.MrswMathUtils;
import jp.co.dalvozo.common.utils.MrswUtils;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.R;
import jp.co.dalvozo.library.database.DataBaseManager;
import jp.co.dalvozo.library.file.MrswDecryptFileLoader;
import jp.co.dalvozo.library.file.mcfile.MrswSheets;

class MenuThumbnailView extends RelativeLayout {
	/**
	 * 目次サムネイル表示用コンポーネントクラス<br>
	 * 内部のコードを隠蔽する目的で作っているのでnonstatic
	 */
	protected class PrivateComponents {
		/**
		 * Creating these together in the constructor lets the inner components reach each other
		 * through this holder.
		 */
		public BaseComponent base = null;
		public ViewComponent view = null;
		public ImageComponent image = null;
		SignComponent sign = null;
		GestureComponent gesture = null;
		
		private MenuThumbnailListener.ViewerEventListener listener;		// ビューワ側に通知するためのイベント
		
		private class BaseComponent {				// 基本情報
			/**
			 * Stays -1 until onBind sets it; it is passed back unchanged with every tap.
			 */
			private int sheetNumber = -1;	//シート番号
			private Rect bounds = new Rect();	//描画範囲
			private ArrayList<MrswSheets.MrswSheet.MrswPages.MrswPage> pages = null;	//サムネイルに対応するページオブジェクト
			/**
			 * Set once the bitmap is composed, as the smaller of the width and height factors
			 * between the bitmap and bounds; taps and selection drawing both divide by it.
			 */
			private float scale = 1f;		//サムネイルの表示範囲に対する拡大率

			/**
			 * コンストラクタ
			 */
			BaseComponent() {}
		}
		
		private class ViewComponent {				// 表示関連
			private ViewerLayer layer;
			/**
			 * Holds the very Rect passed to onBind, not a copy, so getDisplayViewRect hands out
			 * that same shared instance.
			 */
			private Rect rect = new Rect();		//ビューの表示領域（全体に対する相対座標）
			private int offsetX = 0;			//サムネイル画像の左右マージン
			private int offsetY = 0;			//サムネイル画像の上下マージン
			private LinearLayout indicator = null;	//インジケータ
			/**
			 * setSelection keeps at most one entry here; onDraw fills each entry with a non-zero
			 * area.
			 */
			private ArrayList<Rect> selections = new ArrayList<Rect>();	//描画範囲

			/**
			 * コンストラクタ
			 */
			ViewComponent() {}
			/**
			 * インジケータを表示する
			 */
			void showIndicator() {
				if (indicator == null) {
					// The layout is inflated at once, so a second call sees a non-null indicator
					// and adds nothing more.
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					indicator = (LinearLayout) inflater.inflate(R.layout.mrsw_widget_indicator, null);
					// Adding through post defers the insertion to the view's message queue;
					// bringToFront then keeps it above the layer and badges added earlier.
					post( new Runnable(){
						public void run() {
							addView(indicator, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
							indicator.bringToFront();
						}});
				}
			}
			/**
			 * インジケータを非表示にする
			 */
			void hideIndicator() {
				if (indicator != null) {
					removeView(indicator);
					// Clearing the reference lets a later showIndicator inflate a new one.
					indicator = null;
				}
			}
		}
		
		private class ImageComponent {				// 画像関連
			private String[] thumbnailPaths = null;	//サムネイル画像パス
			/**
			 * One flag per entry of thumbnailPaths, at the same index; composition waits until all
			 * are true.
			 */
			private boolean[] loaded = null;		//読み込み完了フラグのフラグ
			private Bitmap bitmap = null;			//表示画像
			/**
			 * Smaller of the width and height factors that fit the bitmap into the view rect after
			 * removing offsetX and offsetY from both sides; for example, a 300-wide rect with
			 * offsetX 10 leaves 280 for the width factor.
			 */
			private float scale = 1f;				//表示範囲に対する拡大率
			
			/**
			 * コンストラクタ
			 */
			ImageComponent() {}
		}
		
		private class SignComponent {				// 栞
			/**
			 * Set right after construction by PrivateComponents, because the badge code reads base
			 * and view through it.
			 */
			PrivateComponents components;			//基本情報
			private ImageView topLeftBadge;
			private ImageView topRightBadge;
			
			/**
			 * コンストラクタ
			 */
			protected SignComponent() {}
			/**
			 * しおりバッジの生成
			 */
			protected void createBadges() {
				// 左用
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Uses the margins stored by onBind, so this must run after onBind has set offsetX
				// and offsetY.
				params.setMargins(components.view.offsetX, components.view.offsetY, 0, 0);
				
				topLeftBadge = new ImageView(components.outer().getContext());
				topLeftBadge.setImageResource(R.drawable.mrsw_badge_bookmark);
				topLeftBadge.setLayoutParams(params);
				components.outer().addView(topLeftBadge);
				
				// 右用
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.setMargins(0, components.outer().components.view.offsetY, components.outer().components.view.offsetX, 0);
				
				topRightBadge = new ImageView(components.outer().getContext());
				topRightBadge.setImageResource(R.drawable.mrsw_badge_bookmark);
				topRightBadge.setLayoutParams(params);
				components.outer().addView(topRightBadge);
				
				// Both badges start hidden; only updateBadges can make them visible.
				topLeftBadge.setVisibility(View.GONE);
				topRightBadge.setVisibility(View.GONE);
			}
			/**
			 * しおりバッジの更新
			 * @param context	データベースからしおりの情報を取り出すためのコネクション
			 */
			protected void updateBadges(Context context) {
				// Resetting first means a sheet with no bookmarked page, or with no page list,
				// ends with no badge shown.
				topLeftBadge.setVisibility(View.GONE);
				topRightBadge.setVisibility(View.GONE);
				
				if (components.base.pages == null) return;
				int pageCount = components.base.pages.size();
				// When getSpine() returns 1, sides are swapped: a single page shows its badge top
				// right, and in a two-page sheet page 0 goes right and page 1 goes left. Otherwise
				// page 0 is left and page 1 is right. Sheets with any other page count show no
				// badge.
				if (pageCount == 1) {
					if (DataBaseManager.isActiveBookmarkButton(context, components.base.pages.get(0).getPageNumber(), false)) {
						if (components.outer().libraryManager.getSpine() == 1) {
							topRightBadge.setVisibility(View.VISIBLE);
						} else {
							topLeftBadge.setVisibility(View.VISIBLE);
						}
					}
				}
				else if (pageCount == 2) {
					if (components.outer().libraryManager.getSpine() == 1) {
						if (DataBaseManager.isActiveBookmarkButton(components.outer().getContext(), components.base.pages.get(1).getPageNumber(), false))
							topLeftBadge.setVisibility(View.VISIBLE);
						if (DataBaseManager.isActiveBookmarkButton(components.outer().getContext(), components.base.pages.get(0).getPageNumber(), false))
							topRightBadge.setVisibility(View.VISIBLE);
					} else {
						if (DataBaseManager.isActiveBookmarkButton(components.outer().getContext(), components.base.pages.get(0).getPageNumber(), false))
							topLeftBadge.setVisibility(View.VISIBLE);
						if (DataBaseManager.isActiveBookmarkButton(components.outer().getContext(), components.base.pages.get(1).getPageNumber(), false))
							topRightBadge.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		private class GestureComponent {			// 操作関連
			private GestureDetector detector;
			private boolean scrolling = false;
			
			/**
			 * コンストラクタ
			 */
			GestureComponent() {}
		}
		
		/**
		 * Set only by the delayed attach runnable and cleared by onDetached; the retry posted by
		 * requestCallback checks it before requesting again.
		 */
		private boolean attached = false;		//接続フラグ
		/**
		 * コンストラクタ
		 */
		PrivateComponents() {
			this.base = new BaseComponent();
			this.view = new ViewComponent();
			this.image = new ImageComponent();
			this.sign = new SignComponent();
			// Gives SignComponent its link back to this holder, which it needs for base, view and
			// the outer view.
			this.sign.components = this;
			this.gesture = new GestureComponent();
		}
		
		/**
		 * Lets the inner components reach the enclosing view, for its context, child list and
		 * library manager.
		 */
		final MenuThumbnailView outer() { return MenuThumbnailView.this;	}
		/**
		 * ビューワ側に通知するためのイベントリスナを登録します。
		 *
		 * @param listener		イベントリスナ
		 */
		protected void setListener(MenuThumbnailListener.ViewerEventListener listener) {
			this.listener =  listener;
		}
	}
	
	private final MrswLibraryManager libraryManager;		// ライブラリ管理クラス
	private final static String logTag = MenuThumbnailView.class.getSimpleName();
	
	private PrivateComponents components;					// 保持しておくべきコンポーネント
	
	/**
	 * Runs TIME_SHORT after onAttached. It marks the view attached before requesting, so retries
	 * check a true flag.
	 */
	private final Runnable onAttachedProc = new Runnable() {	// 目次画像接続時処理
		public void run() {
			components.attached = true;
			loadThumbnails();
		}
	};
	
	private final MrswCallbacks.MrswRequestCallback requestCallback = new MrswCallbacks.MrswRequestCallback() {	// サムネイル画像の取得が完了した時の処理
		// Any non-zero error reports to the listener and drops the indicator, with no retry. On
		// success only the first path equal to url is marked.
		public void onFinished(String url, int type, int error) {
			if(error==0) {
				for (int i = 0; i < components.image.thumbnailPaths.length; i++) {
					if(url.equals(components.image.thumbnailPaths[i])) {
						components.image.loaded[i] = true;
						
						// すべて読み込みが完了しているかチェックする
						boolean all = true;
						for (int j = 0; j < components.image.loaded.length; j++)
							if (!components.image.loaded[j]) {
								all = false;
								break;
							}
						// The break leaves the outer loop too: this url is recorded, and
						// composition waits for the last outstanding path.
						if (!all) break;
						
						// ここまで来たらすべてのサムネイル表示の準備は成功しているので，実際のインスタンスへ割り当てる
						try {
							// Composes all thumbnail paths into one bitmap at factor 1f, passing
							// the spine value to the loader.
							components.image.bitmap = MrswDecryptFileLoader.getInstance().getViewImage(libraryManager.getCacheContentDirectoryPath(), components.image.thumbnailPaths, 1f, libraryManager.getSpine());
							if (components.image.bitmap != null) {
								// 表示領域に合わせて適正なスケールを計算する
								components.image.scale = Math.min(MrswMathUtils.calcScale(components.image.bitmap.getWidth(), components.view.rect.width() - components.view.offsetX * 2), MrswMathUtils.calcScale(components.image.bitmap.getHeight(), components.view.rect.height() - components.view.offsetY * 2));
								components.base.scale = Math.min(MrswMathUtils.calcScale(components.image.bitmap.getWidth(), components.base.bounds.width()), MrswMathUtils.calcScale(components.image.bitmap.getHeight(), components.base.bounds.height()));
								// 後片付け
								components.view.layer.invalidate();
								components.view.hideIndicator();
								updateSign();
							} else {
								// A null composition re-requests the same url, with the same 10000
								// argument as loadThumbnails, a moment later unless the cell has
								// been detached: the cache answers at once for a file it holds, and
								// asking here recursed.
								postDelayed(new Runnable() {
									public void run() {
										if (components.attached)
											libraryManager.addRequest(url, 10000, requestCallback);
									}
								}, libraryManager.TIME_SHORT);
							}
						} catch (OutOfMemoryError e) {
							// メモリ不足の場合は表示しない
						}

						break;
					}
				}
			} else {	
				components.listener.onError(error);
				components.view.hideIndicator();
			}
		}
	};
	
	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {	// ジェスチャ処理
		public boolean onDown(MotionEvent event) {
			// onTouchEvent always returns true, so the gesture stream keeps arriving even though
			// this returns false.
			return false;
		}
		public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
			// Marks a drag so that the next ACTION_UP in onTouchEvent reports onSwipeUp.
			components.gesture.scrolling = true;
			
			// Distance is measured from the down point, not the step distanceX, and is positive
			// when the finger moves left: down at 200 and now at 150 gives 50.
			int flickX = (int) (event1.getX() - event2.getX());
			components.listener.onSwipe(flickX, 0);
			
			return true;
		}
		public void onLongPress(MotionEvent event) {
		}
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			return false;
		}
		public void onShowPress(MotionEvent event) {
		}
		public boolean onSingleTapUp(MotionEvent event) {
			// Multiplying by base.scale / image.scale undoes the image.scale / base.scale factor
			// onDraw uses for selections, mapping the tap into the sheet's own coordinate space.
			int pointX = MrswMathUtils.round(event.getX() * components.base.scale / components.image.scale);
			int pointY = MrswMathUtils.round(event.getY() * components.base.scale / components.image.scale);

			// タップされた座標をビューワ側に通知する
			return components.listener.onTapPage(components.base.sheetNumber, pointX, pointY);
		}
	};

	private final class ViewerLayer extends View {	// 画像の中に表示するモノ
		private final Paint paint = new Paint();
		private final Rect rect = new Rect();
		/**
		 * Reused across draws; when a bitmap is drawn it holds the bitmap's on-screen area when
		 * the clip below is applied.
		 */
		private final RectF destRect = new RectF();
		
		/**
		 * コンストラクタ
		 * @param context	ビューを生成するコンテキスト
		 */
		public ViewerLayer(Context context) {
			super(context);
			
			setBackgroundResource(R.drawable.mrsw_shadow_frame);
		}
		protected void onDraw(Canvas canvas) {
			paint.reset();
			paint.setFilterBitmap(true);
			
			if (components.image.bitmap!= null) {
				// 画像の表示
				paint.setColor(Color.argb(255, 0, 0, 0));
				rect.set(0, 0, components.image.bitmap.getWidth(), components.image.bitmap.getHeight());
				destRect.set(0, 0, Math.round(rect.width() * components.image.scale), Math.round(rect.height() * components.image.scale));
				// The bitmap sits offsetX and offsetY inside the layer, leaving room for the
				// shadow frame background.
				destRect.offset(components.view.offsetX, components.view.offsetY);
				canvas.drawBitmap(components.image.bitmap, rect, destRect, paint);
			}
			
			canvas.save();
			// Clipping to the drawn image area keeps selection fills from spilling into the
			// margins.
			canvas.clipRect(destRect);

			paint.reset();
			paint.setAntiAlias(true);
			
			// 選択範囲の表示
			for (Rect item : components.view.selections) {
				// Selections whose width times height is zero, such as an empty Rect, are skipped.
				int area = item.width() * item.height();
				
				if (area > 0) {
					// Selections are stored in sheet coordinates and scaled to view pixels by
					// image.scale / base.scale before applying the same offset as the bitmap.
					destRect.set(MrswUtils.positioningRect(item, components.image.scale / components.base.scale));
					destRect.offset(components.view.offsetX, components.view.offsetY);
					
					paint.setColor(ContextCompat.getColor(getContext(), R.color.mrsw_thumbnail_select_page_fill));
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(destRect, paint);
				}
			}
			
			canvas.restore();
		}
	};
	
	/**
	 * コンストラクタ
	 * @param context	ビューを生成するコンテキスト
	 */
	public MenuThumbnailView(Context context) {
		super(context);
		
		// The library manager singleton supplies page data, the request queue, the cache path and
		// the spine value.
		libraryManager = MrswLibraryManager.getInstance();	// ライブラリ管理クラスの設定
	}
	/**
	 * ビューの表示領域（全体に対する相対座標）を取得する
	 * @return ビューの表示領域（全体に対する相対座標）
	 */
	public Rect getDisplayViewRect() {
		return components.view.rect;
	}
	/**
	 * ビューワ側に接続中か判定する。
	 * 
	 * @return		接続中の場合は{@code true}を，未接続の場合は{@code false}をそれぞれ返す。
	 */
	public boolean isAttached() {
		return components.attached;
	}
	
	/**
	 * 目次画像接続時のイベント<br>
	 * 画像の非同期取得処理を開始する
	 */
	public void onAttached() {
		// Loading is deferred by TIME_SHORT; onDetached removes this pending runnable if the view
		// goes away first.
		postDelayed(onAttachedProc, libraryManager.TIME_SHORT);
	}
	/**
	 * ビューへの情報の接続時のイベント
	 * @param sheetNumber	シート番号
	 * @param bounds		適用範囲
	 * @param rect			ビューの表示領域
	 * @param offsetX		サムネイルの左右マージン
	 * @param offsetY		サムネイルの上下マージン
	 * @param listener		ビューワー側に通知するイベント
	 */
	public void onBind(int sheetNumber, Rect bounds, Rect rect, int offsetX, int offsetY, MenuThumbnailListener.ViewerEventListener listener) {
		// Each bind replaces every component, discarding earlier bitmap, selections and flags.
		components = new PrivateComponents();
		components.setListener(listener);
		components.base.sheetNumber = sheetNumber;
		components.base.bounds = bounds;
		components.base.pages = libraryManager.getIssueXmlLoader().getPageListBySheetNumber(sheetNumber);
		components.view.rect = rect;
		components.view.offsetX = offsetX;
		components.view.offsetY = offsetY;
		
		// レイヤー設定
		components.view.layer = new ViewerLayer(getContext());
		components.view.layer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Index 0 puts the drawing layer beneath the badges and indicator added afterwards.
		addView(components.view.layer, 0);
		
		// サムネイルパスの取得
		components.image.thumbnailPaths = libraryManager.getIssueXmlLoader().getThumbnailPathArray(components.base.pages);
		// The flag array is sized to match the path array, so their indexes line up in
		// requestCallback.
		components.image.loaded = new boolean[components.image.thumbnailPaths.length];
		
		// しおり追加
		if (components.sign != null) components.sign.createBadges();
		
		// インジケータの表示
		components.view.showIndicator();
	}
	/**
	 *　画像の取り外し時のイベント
	 */
	public void onDetached() {
		// Clearing the flag stops any posted retry, and removing the runnable and the pending
		// requests stops callbacks for this binding.
		components.attached = false;
		removeCallbacks(onAttachedProc);
		
		libraryManager.removeRequest(requestCallback);
	}
	/**
	 * スクリーンタッチ時のイベント
	 * @param event	イベント
	 * @return		常に{@code true}を返す。
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// This check runs before the detector sees the event, so the drag ending is reported even
		// though onScroll is not called on ACTION_UP.
		if (MotionEvent.ACTION_UP == event.getActionMasked() && components.gesture.scrolling) {
			components.gesture.scrolling = false;
			
			components.listener.onSwipeUp();
		}
		
		// The detector is created on the first touch and reused afterwards.
		if (components.gesture.detector == null)
			components.gesture.detector = new GestureDetector(getContext(), gestureListener);
		components.gesture.detector.onTouchEvent(event);
		
		return true;
	}
	/**
	 * ビューに表示する選択範囲を設定する。
	 * @param rect		選択範囲
	 */
	public void setSelection(Rect rect) {
		// Only one selection is kept; a null argument clears it and switches to the non-current
		// sheet background.
		components.view.selections.clear();
		
		if (rect != null) {
			components.view.selections.add(rect);
			setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mrsw_thumbnail_current_sheet_background));
		} else {
			setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mrsw_thumbnail_other_sheet_background));
		}
		
		// The layer exists only after onBind has run.
		if (components.view.layer != null)
			components.view.layer.invalidate();
	}
	
	// すべてのサムネイル画像の取得を要求する
	private void loadThumbnails() {
		for (String item : components.image.thumbnailPaths) {
			// Every path is requested with the same 10000 argument and shared callback; completion
			// order does not matter because of the loaded flags.
			libraryManager.addRequest(item, 10000, requestCallback);
		}
	}
	
	public void updateSign() {
		// Safe to repeat; badge visibility is recomputed from the bookmark data each time.
		if (components.sign != null) components.sign.updateBadges(getContext());	
	}
}
