/*
 * Receives gesture events forwarded from the embedded web views, plus onSwipeUp when a forwarded
 * scroll ends.
 */
package jp.co.dalvozo.viewer;

import android.view.MotionEvent;

interface EmbeddedWebListener {
	boolean onDown(MotionEvent e);

	boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

	void onLongPress(MotionEvent e);

	boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

	boolean onSingleTapUp(MotionEvent e);

	boolean onSwipeUp();
}
