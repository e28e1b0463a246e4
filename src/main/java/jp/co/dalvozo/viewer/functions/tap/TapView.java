/*
 * Splits the view into a left and a right touch area, inflated from a layout, and turns touches on
 * them into TapViewListener calls. A click reports a left or right tap unless a second finger has
 * been seen since the last first touch. A long press starts a background repeater that keeps
 * posting taps to the UI thread until the finger lifts. Two fingers lifting reports a multi-finger
 * tap. The volatile longPressing flag is shared by the UI thread and the repeater thread.
 */
package jp.co.dalvozo.viewer.functions.tap;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.dalvozo.common.utils.MrswVersionUtils;
import jp.co.dalvozo.library.R;

/**
 * TAP UI用のView
 */
public class TapView extends FrameLayout
	implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	@SuppressWarnings("unused")
	private static final String TAG = TapView.class.getSimpleName();

	// TAPエリアViewの定義
	private View leftView;
	private View rightView;

	// 2つ以上の指Touchの検知用フラグ
	private boolean multiTouch = false;

	// 長押し中か否かのフラグ
	private volatile boolean longPressing = false;

	// 長押しイベントの発生用スレッド
	private Thread holdThread;
	/**
	 * Runs off the UI thread. While the long press lasts, it posts a left tap to the UI thread
	 * every 100 ms. The loop ends once ACTION_UP or ACTION_CANCEL clears longPressing.
	 */
	private final Runnable leftRepeater = new Runnable() {
		@Override public void run() {
			while (longPressing){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}

				leftView.post(new Runnable(){
					@Override public void run() {
						if (listener != null){
							listener.onTapLeft();
						}
					}
				});
			}
		}
	};
	/**
	 * Same loop as leftRepeater, but it reports right taps.
	 */
	private final Runnable rightRepeater = new Runnable() {
		@Override public void run() {
			while (longPressing){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}

				rightView.post(new Runnable(){
					@Override public void run() {
						if (listener != null){
							listener.onTapRight();
						}
					}
				});
			}
		}
	};

	// TapViewListener
	private final TapViewListener listener;

	/**
	 * コンストラクタ
	 * @param context Context
	 * @param listener 操作通知先のリスナ
	 */
	public TapView(Context context, TapViewListener listener){
		super(context);
		this.listener = listener;

		// Inflated without a parent, then attached through addView below.
		View root = View.inflate(getContext(), R.layout.mrsw_guide_tap, null);
		leftView = root.findViewById(R.id.mrsw_view_left);
		leftView.setOnClickListener(this);
		leftView.setOnLongClickListener(this);
		leftView.setOnTouchListener(this);

		rightView = root.findViewById(R.id.mrsw_view_right);
		rightView.setOnClickListener(this);
		rightView.setOnLongClickListener(this);
		rightView.setOnTouchListener(this);

		addView(root);
	}

	public void hideTapArea(){
		MrswVersionUtils.setBackground(leftView, null);
		MrswVersionUtils.setBackground(rightView, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (!multiTouch){
			if (id == leftView.getId()){
				if (listener != null){
					listener.onTapLeft();
				}
			} else if (id == rightView.getId()){
				if (listener != null){
					listener.onTapRight();
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();

		// This is set even during a multi-finger press, which keeps ACTION_POINTER_UP from also
		// reporting a multi tap while the press is held.
		longPressing = true;

		if (!multiTouch){
			if (id == leftView.getId()){
				holdThread = new Thread(leftRepeater);
			}else if (id == rightView.getId()){
				holdThread = new Thread(rightRepeater);
			}

			holdThread.start();
		}

		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean ret = false;

		switch (event.getActionMasked()){
		case MotionEvent.ACTION_DOWN:
			multiTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			multiTouch = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// getPointerCount still counts the lifting finger. With two fingers it is 2 and
			// onTapMulti fires. With three, the first lift sees 3 and is skipped, and the second
			// lift sees 2 and fires.
			if (event.getPointerCount() <= 2 && !longPressing){
				if (listener != null){
					listener.onTapMulti();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A repeater that is asleep at this moment still posts one more tap before it sees the
			// flag and exits.
			longPressing = false;

			if (holdThread != null){
				// Dropping the reference does not stop the thread; the thread ends through the
				// flag above.
				holdThread = null;
			}
			break;
		}

		// Returning false lets the view go on to its own click and long-click handling.
		return ret;
	}

	public void showTapArea() {
		leftView.setBackgroundResource(R.color.mrsw_tap_area);
		rightView.setBackgroundResource(R.color.mrsw_tap_area);
	}
}
