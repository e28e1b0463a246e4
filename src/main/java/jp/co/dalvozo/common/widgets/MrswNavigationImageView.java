/*
 * Abstract Android view that pans and zooms a content area of contentWidth by contentHeight pixels
 * and draws fading scrollbars, leaving the content itself to subclasses, which learn each scroll
 * position and absolute scale through onScroll. onTouchEvent turns a one-finger drag into
 * scrolling and two fingers into a pinch zoom, and through a GestureDetector turns a double tap
 * into a step to the next scale stage; taps, long presses and over-scroll go to abstract
 * callbacks. Touch code and public setters only update shared state (scrollPos, scale, destScale,
 * zoomFocus, scrollVelocity, touchMode) and post scrollAnimator, which advances fling decay, zoom
 * easing, edge pull-back and scrollbar fading in 40 ms steps until nothing changes. Scales are
 * kept relative to baseScale, the fit-to-view scale set by recalculateScaleLimits, so limits match
 * the view only after setContentSize or a size change has run.
 */
package jp.co.dalvozo.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.dalvozo.common.utils.MrswMathUtils;

public abstract class MrswNavigationImageView extends View
{
	/**
	 * Both colors carry zero alpha, so only their RGB bits count; onDraw ORs scrollbarAlpha into
	 * the top byte to fade the scrollbars.
	 */
	private final static int STROKE_COLOR = Color.argb(0, 192, 192, 192);
	private final static int FILL_COLOR = Color.argb(0, 64, 64, 64);
	private GestureDetector gestureDetector = null;
	private boolean overScrollableHorizontal = true;
	private boolean overScrollableVertical = true;
	/**
	 * When set, minScale, maxScale, scaleStages and setScale use different units; see
	 * recalculateScaleLimits, getScaleStages and setScale.
	 */
	private boolean fitReviseBaseScale = false;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int contentWidth = 1024;
	private int contentHeight = 1024;
	/**
	 * Pixel offset of the view's top-left corner inside the scaled content; negative when
	 * clampScroll centers content smaller than the view.
	 */
	private PointF scrollPos = new PointF();
	private float baseScale = 1.0f;
	/**
	 * Zoom relative to baseScale; the absolute factor passed to onScroll and used for drawing is
	 * scale * baseScale.
	 */
	private float scale = 1.0f;
	private float maxScaleRate = 1.0f;
	private float minScaleRate = 0.125f;
	private float maxScale = 4.0f;
	private float minScale = 1.0f;
	/**
	 * Overwritten by recalculateScaleLimits with geometric steps from minScale to maxScale, and
	 * read by the double-tap handler.
	 */
	private float[] scaleStages = {1.0f, 2.0f, 4.0f, 8.0f};
	/**
	 * Milliseconds not yet consumed by a whole 40 ms step, carried between runs of scrollAnimator.
	 */
	private int accumulatedFrameTime = 0;
	private long lastFrameTime = 0L;
	private PointF touchDownPos = new PointF();
	private float lastPinchDistance = 0f;
	/**
	 * Per-frame scroll delta: set by the last drag move and decayed by scrollAnimator as a fling
	 * after the finger lifts.
	 */
	private PointF scrollVelocity = new PointF();
	/**
	 * Target relative scale that scrollAnimator eases scale toward, kept within
	 * minScale..maxScale.
	 */
	private float destScale = 1.0f;
	/**
	 * Zoom anchor in scaled-content pixels (screen point plus scrollPos); rescaled on each zoom
	 * step so it stays on the same content point.
	 */
	private PointF zoomFocus = new PointF();
	private boolean isScrolling = false;
	private boolean pendingDoubleTap = false;
	/**
	 * 0 with no finger down, 1 for a one-finger drag, 2 once a second pointer lands;
	 * scrollAnimator eases zoom only below 2 and flings and edge-snaps only at 0.
	 */
	private int touchMode = 0;
	private boolean needsInvalidate = false;
	/**
	 * Milliseconds before the scrollbars start fading; 50 lasts two idle frames (50, 10, then
	 * -30).
	 */
	private int scrollbarHideDelay = 0;
	/**
	 * Scrollbar opacity 0..255, stepped by 51 per frame, so a full fade in or out takes five
	 * frames.
	 */
	private int scrollbarAlpha = 0;
	private Paint paint = new Paint();
	private RectF scrollbarRect = new RectF();
	private final Runnable scrollAnimator = new Runnable()
	{
		@Override
		public void run()
		{
			boolean needsAnim = false;

			// Elapsed wall time becomes whole frames, with the remainder carried: a last run at
			// 1000 ms and now 1090 ms with nothing carried gives frameCount 2 and leaves 10. The
			// first run after idle counts exactly one frame.
			long now = System.currentTimeMillis();
			if (lastFrameTime == 0L)
				accumulatedFrameTime = 40;
			else
				accumulatedFrameTime += (int)(now - lastFrameTime);
			int frameCount = accumulatedFrameTime / 40;
			accumulatedFrameTime = accumulatedFrameTime % 40;
			lastFrameTime = now;
			// Under 40 ms has passed; nothing is stepped, but the runnable is re-posted so the
			// time is not lost.
			if (frameCount == 0)
				needsAnim = true;

			// both flags stay set for the remaining frames once raised
			boolean dirty = false;
			boolean skipSmoothing = false;

			for (int i = 0; i < frameCount; i++)
			{
				if (touchMode < 2)
				{
					// Zooming continues while the scaled content width still differs from the
					// target by at least half a pixel.
					if (Math.round(contentWidth * ((scale - destScale) * baseScale)) != 0)
					{
						// Moves scale 30% of the way to destScale each frame: scale 1 and
						// destScale 2 give a rate of 1.3, then about 1.51, and so on. Adding
						// zoomFocus * (rate - 1) to scrollPos keeps the focus at the same screen
						// spot, because zoomFocus - scrollPos is unchanged once both are updated.
						float finalDecelerateRate = (destScale * 0.3f + scale * 0.7f) / scale;
						scrollPos.x += zoomFocus.x * (finalDecelerateRate - 1f);
						scrollPos.y += zoomFocus.y * (finalDecelerateRate - 1f);
						scale *= finalDecelerateRate;
						zoomFocus.set(zoomFocus.x * finalDecelerateRate, zoomFocus.y * finalDecelerateRate);
						// While zooming, the edge correction below snaps straight to the clamped
						// position instead of easing.
						skipSmoothing = true;
						dirty = true;
					}
				}
				if (touchMode < 1)
				{
					// Fling velocity loses 15% per frame and stops moving content once both axes
					// fall below 0.01 px.
					scrollVelocity.x *= 0.85f;
					scrollVelocity.y *= 0.85f;
					if (Math.abs(scrollVelocity.x) >= 0.01f || Math.abs(scrollVelocity.y) >= 0.01f)
					{
						scrollPos.x += scrollVelocity.x;
						scrollPos.y += scrollVelocity.y;
						// With over-scroll disabled on an axis, the position is held at the edge
						// and the overshoot (past-edge position minus clamped position) is
						// reported to onOverScroll.
						if (!overScrollableHorizontal)
						{
							float calcScrollPosX = clampScroll(scrollPos.x, Math.round(contentWidth * (scale * baseScale)), viewWidth);
							if (scrollPos.x != calcScrollPosX)
							{
								onOverScroll(scrollPos.x - calcScrollPosX, 0f);
								scrollPos.x = calcScrollPosX;
							}
						}
						if (!overScrollableVertical)
						{
							float calcScrollPosY = clampScroll(scrollPos.y, Math.round(contentHeight * (scale * baseScale)), viewHeight);
							if (scrollPos.y != calcScrollPosY)
							{
								onOverScroll(0f, scrollPos.y - calcScrollPosY);
								scrollPos.y = calcScrollPosY;
							}
						}
						dirty = true;
					}
					// Any position outside the valid range, left by over-scroll or a scale change,
					// is pulled back 30% per frame (or at once while zooming), and the fling on
					// that axis stops; rounding ends the pull-back within half a pixel.
					float calcScrollPosX = clampScroll(scrollPos.x, Math.round(contentWidth * (scale * baseScale)), viewWidth);
					float calcScrollPosY = clampScroll(scrollPos.y, Math.round(contentHeight * (scale * baseScale)), viewHeight);
					if (Math.round(calcScrollPosX - scrollPos.x) != 0)
					{
						if (skipSmoothing)
							scrollPos.x = calcScrollPosX;
						else
							scrollPos.x = calcScrollPosX * 0.3f + scrollPos.x * 0.7f;
						scrollVelocity.x = 0f;
						dirty = true;
					}
					if (Math.round(calcScrollPosY - scrollPos.y) != 0)
					{
						if (skipSmoothing)
							scrollPos.y = calcScrollPosY;
						else
							scrollPos.y = calcScrollPosY * 0.3f + scrollPos.y * 0.7f;
						scrollVelocity.y = 0f;
						dirty = true;
					}
				}
				if (dirty)
				{
					// Each stepped frame after a change reports the position and absolute scale to
					// the subclass and restarts the scrollbar hide delay.
					onScroll(scrollPos.x, scrollPos.y, scale * baseScale);
					scrollbarHideDelay = 50;
					needsInvalidate = true;
					needsAnim = true;
				}
				// Scrollbars fade in while the hide delay runs and fade out once it expires;
				// either keeps the animation going.
				if (scrollbarHideDelay > 0)
				{
					// The delay is held while a finger is down, so scrollbars stay visible through
					// a touch.
					if (touchMode == 0)
						scrollbarHideDelay -= 40;
					if (scrollbarAlpha < 255)
					{
						scrollbarAlpha += 3*17;
						if (scrollbarAlpha > 255)
							scrollbarAlpha = 255;
						needsInvalidate = true;
					}
					needsAnim = true;
				}
				else if (scrollbarAlpha > 0)
				{
					scrollbarAlpha -= 3*17;
					if (scrollbarAlpha < 0)
						scrollbarAlpha = 0;
					needsInvalidate = true;
					needsAnim = true;
				}
			}

			// Redraws requested by touch handling or setInvalidate are applied here, once per run.
			if (needsInvalidate)
			{
				needsInvalidate = false;
				invalidate();
			}

			// When nothing changed, timing is reset so the next post starts with a single frame
			// rather than counting idle time.
			if (needsAnim)
				postDelayed(scrollAnimator, 40);
			else
			{
				accumulatedFrameTime = 0;
				lastFrameTime = 0L;
			}
		}
	};

	public MrswNavigationImageView(Context context)
	{
		super(context);
	}

	/**
	 * Returns the allowed offset on one axis. Content shorter than the view is centered with a
	 * negative offset from integer halves: content 600 in a view of 1000 gives 300 - 500 = -200.
	 * Otherwise the offset is limited to 0..contentLength - viewSize.
	 */
	private float clampScroll(float scrollPos, int contentLength, int viewSize)
	{
		float calcScrollPos;

		if (contentLength < viewSize)
			calcScrollPos = contentLength / 2 - viewSize / 2;
		else if (scrollPos < 0)
			calcScrollPos = 0f;
		else if (scrollPos > contentLength - viewSize)
			calcScrollPos = contentLength - viewSize;
		else
			calcScrollPos = scrollPos;

		return calcScrollPos;
	}

	/**
	 * Takes baseScale as the scale that fits the whole content in the view, then derives relative
	 * zoom limits and the stage table. View size comes from setViewSize and falls back to
	 * getWidth()/getHeight() only while unset (zero or below). Example: view 1080x1920 and content
	 * 1024x1024 give baseScale min(1.0547, 1.875) = 1.0547.
	 */
	private void recalculateScaleLimits()
	{
		if (viewWidth <= 0)
			viewWidth = getWidth();
		if (viewHeight <= 0)
			viewHeight = getHeight();

		float scaleW = (float)viewWidth / (float)contentWidth;
		float scaleH = (float)viewHeight / (float)contentHeight;
		baseScale = Math.min(scaleW, scaleH);

		// In fit mode the absolute minimum is minScaleRate, or the fit scale itself when that is
		// not above minScaleRate, and maxScaleRate multiplies that minimum. Otherwise both rates
		// are absolute scales, made relative by dividing by baseScale.
		if (fitReviseBaseScale)
		{
			if (baseScale > minScaleRate)
				minScale = minScaleRate / baseScale;
			else
				minScale = 1f;
			maxScale = minScale * maxScaleRate;
		}
		else
		{
			maxScale = maxScaleRate / baseScale;
			minScale = minScaleRate / baseScale;
		}

		float scaleRatio = maxScale / minScale;

		// Stages are spaced geometrically from minScale to maxScale: minimum 1, maximum 8 and four
		// stages give 1, 2, 4, 8. Math.max keeps a one-stage table from dividing by zero, giving
		// it just minScale.
		for (int i = 0; i < scaleStages.length; i++)
			scaleStages[i] = (float)Math.pow(scaleRatio, i / (float)Math.max(1, scaleStages.length-1)) * minScale;

		setInvalidate();
	}

	public float getBaseScale()
	{
		return baseScale;
	}

	public int getContentHeight()
	{
		return contentHeight;
	}

	public int getContentWidth()
	{
		return contentWidth;
	}

	/**
	 * Both getters convert relative scales to absolute ones by multiplying by baseScale.
	 */
	public float getDestScale()
	{
		return destScale * baseScale;
	}

	public float getScale()
	{
		return scale * baseScale;
	}

	/**
	 * In fit mode the stage is returned in the relative units stored; otherwise it is converted to
	 * an absolute scale. An index past the table returns baseScale.
	 */
	public float getScaleStages(int index)
	{
		if (index < scaleStages.length)
		{
			if (fitReviseBaseScale)
				return scaleStages[index];
			else
				return scaleStages[index] * baseScale;
		}
		else
			return baseScale;
	}

	/**
	 * Returns the field itself, so a caller's changes move the view without clamping or onScroll.
	 */
	public PointF getScrollPos()
	{
		return scrollPos;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.reset();

	    int currWidth = viewWidth;
	    int currHeight = viewHeight;
		int margin = MrswMathUtils.convertDpToPixel(getContext(), 4);
		int border = MrswMathUtils.convertDpToPixel(getContext(), 2);
		int strokeWidth = MrswMathUtils.convertDpToPixel(getContext(), 1);
		int round = MrswMathUtils.convertDpToPixel(getContext(), 2);

		paint.setAntiAlias(true);
		paint.setStrokeWidth(MrswMathUtils.convertDpToPixel(getContext(), 1));

		// Scrollbars are drawn only while visible, and only on axes where the scaled content is
		// larger than the view.
		if (scrollbarAlpha > 0)
		{
			if (contentWidth * (scale * baseScale) > currWidth)
			{
				// Thumb position is the scroll fraction, clamped to 0..1 so over-scroll pins it at
				// the end of the track.
				float pos = scrollPos.x / ((contentWidth * (scale * baseScale)) - currWidth);
				if (pos > 1f)
					pos = 1f;
				else if (pos < 0f)
					pos = 0f;

				// Thumb length follows the visible share: a 1000 px view over 4000 px of content
				// gives 250 px, with a 24 dp minimum. The offset keeps it inside the border at
				// both ends.
				int size = Math.round((currWidth * currWidth) / (contentWidth * (scale * baseScale)));
				if (size < MrswMathUtils.convertDpToPixel(getContext(), 24))
					size = MrswMathUtils.convertDpToPixel(getContext(), 24);

				int offset = Math.round(pos * (currWidth - border * 2 - size));
				// The horizontal thumb runs along the bottom edge; the vertical one below runs
				// along the right edge.
				scrollbarRect.set
				(
					offset + border, currHeight - (strokeWidth * 2 + margin),
					offset + border + size, currHeight - strokeWidth
				);
				paint.setStyle(Paint.Style.FILL);
				// Shifting the 0..255 alpha into the top byte over the zero-alpha color gives the
				// faded ARGB value.
				paint.setColor((scrollbarAlpha << 24) | FILL_COLOR);
				canvas.drawRoundRect(scrollbarRect, round, round, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor((scrollbarAlpha << 24) | STROKE_COLOR);
				canvas.drawRoundRect(scrollbarRect, round, round, paint);
			}

			if (contentHeight * (scale * baseScale) > currHeight)
			{
				float pos = scrollPos.y / ((contentHeight * (scale * baseScale)) - currHeight);
				if (pos > 1f)
					pos = 1f;
				else if (pos < 0f)
					pos = 0f;

				int size = Math.round((currHeight * currHeight) / (contentHeight * (scale * baseScale)));
				if (size < MrswMathUtils.convertDpToPixel(getContext(), 24))
					size = MrswMathUtils.convertDpToPixel(getContext(), 24);

				int offset = Math.round(pos * (currHeight - border * 2 - size));
				scrollbarRect.set
				(
					currWidth - (strokeWidth * 2 + margin), offset + border,
					currWidth - strokeWidth, offset + border + size
				);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor((scrollbarAlpha << 24) | FILL_COLOR);
				canvas.drawRoundRect(scrollbarRect, round, round, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor((scrollbarAlpha << 24) | STROKE_COLOR);
				canvas.drawRoundRect(scrollbarRect, round, round, paint);
		    }
		}

		super.onDraw(canvas);
	}

	public abstract void onLongPress(MotionEvent e);

	public abstract void onOverScroll(float deltaX, float deltaY);

	public abstract boolean onOverrideTouchEvent(MotionEvent event);

	public abstract void onScroll(float x, float y, float scale);

	@Override
	protected void onSizeChanged(int currWidth, int currHeight, int prevWidth, int prevHeight)
	{
		// Limits are recomputed before reclamping, since clampScroll needs the new baseScale.
		recalculateScaleLimits();
		scrollPos.x = clampScroll(scrollPos.x, Math.round(contentWidth * (scale * baseScale)), viewWidth);
		scrollPos.y = clampScroll(scrollPos.y, Math.round(contentHeight * (scale * baseScale)), viewHeight);

		super.onSizeChanged(currWidth, currHeight, prevWidth, prevHeight);
	}

	public abstract boolean onTap(MotionEvent e);

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event)
	{
		int actionMasked = event.getActionMasked();

		// When onOverrideTouchEvent returns true the subclass has the event and nothing here runs;
		// either way the method returns true, so the view keeps receiving the stream.
		if (!onOverrideTouchEvent(event))
		{
			switch (actionMasked)
			{
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				// A new touch stops any running fling.
				scrollVelocity.set(0f, 0f);
				touchDownPos.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1)
				{
		            // Deltas are previous minus current, so dragging the finger left raises
		            // scrollPos.x and the content follows the finger.
		            float dx = touchDownPos.x - event.getX();
		            float dy = touchDownPos.y - event.getY();
					// Scrolling starts only after an 8 dp move from the landing point, then every
					// move scrolls. Clearing pendingDoubleTap stops a drag after a double tap's
					// second press from zooming.
					if (isScrolling || Math.abs(dx) >= MrswMathUtils.convertDpToPixel(getContext(), 8) || Math.abs(dy) >= MrswMathUtils.convertDpToPixel(getContext(), 8))
					{
						isScrolling = true;
						pendingDoubleTap = false;
						// The last move delta becomes the fling velocity scrollAnimator continues
						// after ACTION_UP; the anchor is reset so each move applies only its new
						// delta.
						scrollVelocity.set(dx, dy);
						scrollPos.offset(scrollVelocity.x, scrollVelocity.y);
						touchDownPos.set(event.getX(), event.getY());

						if (!overScrollableHorizontal)
						{
							float calcScrollPosX = clampScroll(scrollPos.x, Math.round(contentWidth * (scale * baseScale)), viewWidth);
							if (scrollPos.x != calcScrollPosX)
							{
								onOverScroll(scrollPos.x - calcScrollPosX, 0f);
								scrollPos.x = calcScrollPosX;
							}
						}
						if (!overScrollableVertical)
						{
							float calcScrollPosY = clampScroll(scrollPos.y, Math.round(contentHeight * (scale * baseScale)), viewHeight);
							if (scrollPos.y != calcScrollPosY)
							{
								onOverScroll(0f, scrollPos.y - calcScrollPosY);
								scrollPos.y = calcScrollPosY;
							}
						}
						scrollbarHideDelay = 50;
						onScroll(scrollPos.x, scrollPos.y, scale * baseScale);
						// Drops any pending run before posting a fresh one, which fades in the
						// scrollbars and applies needsInvalidate.
						removeCallbacks(scrollAnimator);
						post(scrollAnimator);
						needsInvalidate = true;
						break;
					}
				}
				else if (touchMode == 2)
				{
					if (event.getPointerCount() >= 2)
					{
						// 現在の2点のタッチ位置からスケールを計算
						float dx0 = event.getX(0) - event.getX(1);
						float dy0 = event.getY(0) - event.getY(1);
						float currPinchDistance = (float) Math.sqrt(dx0 * dx0 + dy0 * dy0);
						// Fingers moving from 200 px to 250 px apart multiply scale by 1.25. Only
						// destScale is clamped, so once every finger lifts scrollAnimator eases an
						// out-of-range scale back to the limit.
						float finalDecelerateRate = currPinchDistance / lastPinchDistance;
						lastPinchDistance = currPinchDistance;

						// スケーリングを適用
						scale *= finalDecelerateRate;
						destScale = scale;
						if (destScale < minScale)
							destScale = minScale;
						else if (destScale > maxScale)
							destScale = maxScale;

						// The pinch midpoint in scaled-content pixels becomes the focus, so the
						// content under it stays put.
						zoomFocus.x = (event.getX(0) + event.getX(1)) / 2f + scrollPos.x;
						zoomFocus.y = (event.getY(0) + event.getY(1)) / 2f + scrollPos.y;

						// スケールの変更に合わせてフォーカス位置を元にスクロール位置を再計算
						scrollPos.x += zoomFocus.x * (finalDecelerateRate - 1f);
						scrollPos.y += zoomFocus.y * (finalDecelerateRate - 1f);
						zoomFocus.set(zoomFocus.x * finalDecelerateRate, zoomFocus.y * finalDecelerateRate);

						// 計算したスクロール位置をエッジ位置に調節
						scrollPos.x = clampScroll(scrollPos.x, Math.round(contentWidth * (scale * baseScale)), viewWidth);
						// Unlike drags and flings, the pinch clamps both axes whatever the
						// over-scroll flags say.
						scrollPos.y = clampScroll(scrollPos.y, Math.round(contentHeight * (scale * baseScale)), viewHeight);

						scrollbarHideDelay = 50;
						onScroll(scrollPos.x, scrollPos.y, scale * baseScale);
						removeCallbacks(scrollAnimator);
						post(scrollAnimator);
						needsInvalidate = true;
					}
 				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// touchMode stays 2 until ACTION_UP or ACTION_CANCEL, as a single pointer lifting
				// is not handled, so a pinch does not turn back into a drag.
				touchMode = 2;
				scrollVelocity.set(0f, 0f);

				// 2点のタッチ位置の距離を求める
				float dx = event.getX(0) - event.getX(1);
				float dy = event.getY(0) - event.getY(1);
				lastPinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the last finger lets scrollAnimator run the fling, zoom easing and edge
				// pull-back that were held while touchMode was nonzero.
				touchMode = 0;
				isScrolling = false;
				removeCallbacks(scrollAnimator);
				post(scrollAnimator);
				break;
			case MotionEvent.ACTION_CANCEL:
				// Resets touch state without posting the animator.
				touchMode = 0;
				isScrolling = false;
				pendingDoubleTap = false;
				break;
			}

			// The detector is built on first use and sees every event after the handling above;
			// its result is ignored.
			if (gestureDetector == null)
			{
				gestureDetector = new GestureDetector(getContext(), gestureListener);
				gestureDetector.setOnDoubleTapListener(doubleTapListener);
			}

			if (gestureDetector.onTouchEvent(event))
				;
		}

		return true;
	}

	/**
	 * Only long press is forwarded; scrolling and flinging are handled by onTouchEvent instead.
	 */
	private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
	{

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
			MrswNavigationImageView.this.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e)
		{
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

	};

	private final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener()
	{

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			// Receives the second tap event by event: its press arms the zoom, and a cancel or a
			// drag past 8 dp in onTouchEvent disarms it.
			switch (e.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				pendingDoubleTap = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				pendingDoubleTap = false;
				break;
			case MotionEvent.ACTION_UP:
				if (pendingDoubleTap)
				{
					if (scaleStages != null)
					{
						if (scaleStages.length > 0)
						{
							// Picks the first stage above destScale, with 1% tolerance so a scale
							// just below a stage counts as reaching it, and wraps to stage 0 past
							// the last. With stages 1, 2, 4, 8: destScale 2 gives 4, and destScale
							// 8 gives 1.
							float doubleTapScale = scaleStages[0];
							for (int i = 1; i < scaleStages.length; i++)
							{
								if ((destScale < scaleStages[i] * 0.99f))
								{
									doubleTapScale = scaleStages[i];
									break;
								}
							}
							if (doubleTapScale < minScale)
								doubleTapScale = minScale;

							// スケーリングを適用
							destScale = doubleTapScale;
						}
						// Only target and focus are set; the ACTION_UP case of onTouchEvent posted
						// scrollAnimator just before this callback, and that queued run eases
						// toward the new destScale.
						zoomFocus.set(e.getX() + scrollPos.x, e.getY() + scrollPos.y);
					}
				}
				else
				{
					pendingDoubleTap = false;
					return false;
				}
				pendingDoubleTap = false;
				return true;
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			// Single taps, confirmed once the double-tap window passes, go to the subclass.
			return onTap(e);
		}

	};
	/**
	 * Coordinates are unscaled content units: centerX 512 at absolute scale 2 in a 1080 px view
	 * gives 1024 - 540 = 484 before clamping.
	 */
	public void setCenter(int centerX, int centerY)
	{
		float calcScrollPosX = clampScroll((centerX * scale * baseScale) - viewWidth / 2, Math.round(contentWidth * (scale * baseScale)), viewWidth);
		float calcScrollPosY = clampScroll((centerY * scale * baseScale) - viewHeight / 2, Math.round(contentHeight * (scale * baseScale)), viewHeight);
		scrollPos.set(calcScrollPosX, calcScrollPosY);
		scrollbarHideDelay = 50;
		onScroll(scrollPos.x, scrollPos.y, scale * baseScale);
		removeCallbacks(scrollAnimator);
		post(scrollAnimator);
	}

	/**
	 * Limits and stages are recomputed for the new size and the position reclamped; scale and
	 * destScale are left as they are.
	 */
	public void setContentSize(int contentWidth, int contentHeight)
	{
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		recalculateScaleLimits();
		scrollPos.x = clampScroll(scrollPos.x, Math.round(this.contentWidth * (scale * baseScale)), viewWidth);
		scrollPos.y = clampScroll(scrollPos.y, Math.round(this.contentHeight * (scale * baseScale)), viewHeight);
	}

	/**
	 * Read only by recalculateScaleLimits, so it takes effect at the next onSizeChanged or
	 * setContentSize.
	 */
	public void setFitReviseBaseScale(boolean fitReviseBaseScale)
	{
		this.fitReviseBaseScale = fitReviseBaseScale;
	}

	/**
	 * Redraw is deferred to scrollAnimator, which also restarts the animation loop.
	 */
	public void setInvalidate()
	{
		needsInvalidate = true;
		removeCallbacks(scrollAnimator);
		post(scrollAnimator);
	}

	/**
	 * Like the min rate and the fit flag, used only at the next recalculateScaleLimits.
	 */
	public void setMaxScaleRate(float maxScaleRate)
	{
		this.maxScaleRate = maxScaleRate;
	}

	public void setMinScaleRate(float minScaleRate)
	{
		this.minScaleRate = minScaleRate;
	}

	public void setOverScrollableHorizontal(boolean overScrollableHorizontal)
	{
		this.overScrollableHorizontal = overScrollableHorizontal;
	}

	public void setOverScrollableVertical(boolean overScrollableVertical)
	{
		this.overScrollableVertical = overScrollableVertical;
	}

	/**
	 * Input is absolute unless in fit mode, where it is relative. Both scale and destScale get the
	 * clamped value, so the zoom jumps with no easing; scrollPos is not adjusted, and the posted
	 * animator eases an out-of-range position back once no finger is down.
	 */
	public void setScale(float scale)
	{
		if (fitReviseBaseScale)
			this.scale = scale;
		else
			this.scale = scale / baseScale;
		destScale = this.scale;
		if (destScale < minScale)
			destScale = minScale;
		else if (destScale > maxScale)
			destScale = maxScale;
		this.scale = destScale;

		scrollbarHideDelay = 50;
		onScroll(scrollPos.x, scrollPos.y, this.scale * baseScale);
		removeCallbacks(scrollAnimator);
		post(scrollAnimator);
	}

	/**
	 * A differing count allocates a zero-filled table that stays zero until recalculateScaleLimits
	 * fills it; counts of zero or below are ignored.
	 */
	public void setScaleStageCount(int count)
	{
		if (count > 0)
		{
			if (scaleStages == null || scaleStages.length != count)
				scaleStages = new float[count];
		}
	}

	/**
	 * These take priority over getWidth()/getHeight() in recalculateScaleLimits and are used for
	 * clamping and scrollbars; limits are not recomputed here.
	 */
	public void setViewSize(int viewWidth, int viewHeight)
	{
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
	}
}
