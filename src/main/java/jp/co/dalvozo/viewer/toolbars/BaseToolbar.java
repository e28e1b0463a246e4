/*
 * Base view for the viewer's toolbars. Subclasses inflate toolbarView and set type, and show() and
 * hide() fade that view and report to the hosting Activity through Listener. The shared animator
 * listener keeps animating true while an attached animation runs, so subclasses can ignore toggles
 * mid-animation.
 */
package jp.co.dalvozo.viewer.toolbars;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jp.co.dalvozo.common.utils.MrswAnimationUtils;

public abstract class BaseToolbar extends RelativeLayout implements View.OnClickListener
{
	private static final String TAG = BaseToolbar.class.getSimpleName();
	
	/**
	 * One toast for all toolbars, so a new message replaces the one still on screen.
	 */
	private static Toast toast = null;
	protected boolean animating = false;
	protected final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationCancel(Animator animator) {
			BaseToolbar.this.animating = false;
		}
		@Override
		public void onAnimationEnd(Animator animator) {
			BaseToolbar.this.animating = false;
		}
		@Override
		public void onAnimationRepeat(Animator animator) {
		}
		@Override
		public void onAnimationStart(Animator animator) {
			BaseToolbar.this.animating = true;
		}
	};
	/**
	 * Returning true consumes every touch, so touches on a layout using this don't reach the views
	 * beneath it.
	 */
	protected final OnTouchListener touchBlocker = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	protected View toolbarView;
	protected int type;
	private final Listener listener;
	
	public BaseToolbar(Context context) {
		super(context);
		// An Activity context must implement Listener or this cast throws ClassCastException. Any
		// other context leaves the listener null, and show and hide only animate.
		if (context instanceof Activity) {
			listener = (Listener)context;
		} else
			listener = null;
	}
	
	/**
	 * トーストメッセージを表示します.
	 * @param context
	 * @param message
	 */
	protected static void showToast(Context context, String message) {
		if (toast != null)
			toast.cancel();
		
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
		toast.show();
	}
	
	/**
	 * The fade-out runs whatever the flag is; the flag is only passed on to the listener.
	 */
	public void hide(boolean animation) {
		if (toolbarView != null)
			MrswAnimationUtils.animateFadeOut(toolbarView);
		
		if (listener != null)
			listener.onHideToolbar(animation);
	}
	
	public void initialize(boolean animation) {
		if (animation)
			show();
	}
	
	@Override
	public boolean isShown() {
		// This is also false while toolbarView is not VISIBLE, even if this layout is shown.
		// toolbarView must be set before this is called.
		return toolbarView.getVisibility() == View.VISIBLE ? super.isShown() : false;
	}
	
	public void show() {
		if (toolbarView != null)
			MrswAnimationUtils.animateFadeIn(toolbarView);

		if (listener != null)
			listener.onShowToolbar(type);
	}
	
	protected interface OnCloseListener {
		void onClose();
	}
	
	public interface Listener {
		void onHideToolbar(boolean animation);
		void onShowToolbar(int type);
	}
	
}
