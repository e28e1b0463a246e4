/*
 * Floating window that shows web content in an EmbeddedWebLayout. initialize sizes the frame, then
 * createFrameViews looks up the asset source, adds a web layout that fills the container and,
 * after a delay, loads the source from the cache directory and hides the indicator. The layout
 * does its own gesture tracking. A two-finger move whose finger spacing barely changes moves the
 * frame, and any other two-finger move goes to onPinch, which only returns true. dispose releases
 * the web layout and clears the field.
 */
package jp.co.dalvozo.viewer.floatwindows;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jp.co.dalvozo.common.components.internal.MrswArticleComponents;
import jp.co.dalvozo.viewer.EmbeddedWebLayout;

public class FloatWindowWeb extends BaseFloatWindow {
	private static final String logTag = FloatWindowWeb.class.getSimpleName();

	/** WebViewを格納するビュー */
	private EmbeddedWebLayout webLayout = null;

	/**
	 * コンストラクタです.
	 *
	 * @param context
	 *            Contextインスタンス.
	 */
	public FloatWindowWeb(final Context context) {
		super(context);
	}

	/**
	 * フレーム内のUIコンポーネントを生成します。
	 */
	private void createFrameViews() {
		windowComponents.source = libraryManager.getIssueXmlLoader().getAssetSource(windowComponents.article.assetId);

		if (windowComponents.source != null) {
			this.showIndicator();

			webLayout = new EmbeddedWebLayout(this.getContext()) {
				private Point lastTouchPoint = null;
				private float pinchDistance = 0.0f;

				@Override
				public boolean onInterceptTouchEvent(final MotionEvent event) {
					event.getActionMasked();

					// Each event first goes through this layout's onTouchEvent, so gestures are
					// tracked even when a child would receive the event; interception is then left
					// to the default rule.
					this.onTouchEvent(event);
					return super.onInterceptTouchEvent(event);
				}

				// The shift is measured from the point recorded at ACTION_DOWN, which moves do not
				// update.
				public boolean onMultiSwipe(final Point startPoint, final Point endPoint) {

					// フレームを移動させる
					int dx = endPoint.x - startPoint.x;
					int dy = endPoint.y - startPoint.y;
					moveFrame(dx, dy);

					return true;
				}

				public boolean onPinch(final PointF point, final float prevDistance, final float nowDistance) {
					return true;
				}

				@Override
				public boolean onTouchEvent(MotionEvent event) {
					// Every event is reported as handled; only ACTION_DOWN is also passed to the
					// superclass.
					boolean result = true;
					boolean matchSwipe = false;
					Point downPoint;
					Point nowPoint;

					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							// タッチ位置を記録しておく
							nowPoint = new Point((int) event.getX(), (int) event.getY());
							this.lastTouchPoint = nowPoint;
							super.onTouchEvent(event);
							break;

						case MotionEvent.ACTION_POINTER_DOWN:
							// 2本指の間隔を記録しておく
							this.pinchDistance = BaseFloatWindow.distance(new PointF(event.getX(0), event.getY(0)), new PointF(event.getX(1), event.getY(1)));
							break;

						case MotionEvent.ACTION_MOVE:
							nowPoint = new Point((int) event.getX(), (int) event.getY());
							downPoint = this.lastTouchPoint;

							if (event.getPointerCount() >= 2) {
								PointF nowPointA = new PointF(event.getX(0), event.getY(0));
								PointF nowPointB = new PointF(event.getX(1), event.getY(1));
								PointF center = new PointF((nowPointA.x + nowPointB.x) / 2.0f, (nowPointA.y + nowPointB.y) / 2.0f);
								float nowDistance = BaseFloatWindow.distance(nowPointA, nowPointB);
								// The new spacing as a percentage of the last one. Going from 200
								// to 205 gives 102, a diff of 2, which counts as a swipe. Going
								// from 200 to 220 gives 110, which is treated as a pinch.
								int value = (int) ((nowDistance * 100.0f) / this.pinchDistance);
								int diff = Math.abs(value - 100);

								// 間隔の変化が小さければスワイプとして扱う
								if (diff <= 3) {
									matchSwipe = this.onMultiSwipe(downPoint, nowPoint);
								}

								if (matchSwipe == false) {
									this.onPinch(center, this.pinchDistance, nowDistance);
								}

								// The baseline is updated on each move, so every move is compared
								// with the move before it rather than with the first touch.
								this.pinchDistance = nowDistance;
							}
							break;

						default:
							break;
					}

					return result;
				}
			};

			windowComponents.container.addView(webLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

			this.postDelayed(new Runnable() {

				@Override
				public void run() {
					// dispose can clear webLayout before this delayed task runs; in that case
					// nothing is loaded.
					if (webLayout != null) {
						computeDefaultFrame();
					}
				}
			}, libraryManager.TIME_MEDIUM);
		}
	}

	/**
	 * Webコンテンツを読み込みます。
	 */
	private void computeDefaultFrame() {
		// The source's src is loaded relative to the cache content directory.
		webLayout.load(libraryManager.getCacheContentDirectoryPath(), windowComponents.source.getSrc());

		this.hideIndicator();
	}

	@Override
	public void dispose() {
		// Clearing the field after disposing also stops the pending delayed load.
		if (webLayout != null) {
			webLayout.dispose();
			webLayout = null;
		}
	}

	@Override
	public void initialize(final MrswArticleComponents articleComponents, final int trackIndex, final Rect screenFrame, final Rect pageFrame, final boolean previousFrame, final Listener eventListener) {
		super.initialize(articleComponents, trackIndex, screenFrame, pageFrame, previousFrame, eventListener);

		// Here the previous-frame flag comes straight from the argument and sets pending.
		if (previousFrame) {
			windowComponents.frame.pending = true;
			computeFrameRect(windowComponents.frame.bounds);
		}

		// The frame is applied before the web views are created, so they are laid out in the final
		// bounds.
		this.applyFrame(windowComponents.frame.bounds, false);
		this.createFrameViews();
	}
}
