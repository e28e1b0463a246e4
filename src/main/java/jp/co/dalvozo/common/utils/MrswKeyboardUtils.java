/*
 * Shows and hides the soft keyboard for a view through InputMethodManager, and sets an activity
 * window to start with it hidden.
 */
package jp.co.dalvozo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class MrswKeyboardUtils {

	private MrswKeyboardUtils() {
	}

	public static void hide(Context context, View editText) {
		// A null view makes this a no-op.
		if (editText != null) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
			editText.clearFocus();
		}
	}

	public static void initializeHidden(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void show(final Context context, final View editText) {
		show(context, editText, 0);
	}

	/**
	 * Focus is taken at once, but the show request is posted on a new Handler bound to the calling
	 * thread's Looper, so the caller must be on a thread that has one, such as the main thread.
	 */
	public static void show(final Context context, final View editText, int delayMillis) {
		editText.requestFocus();

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (context != null) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		};

		Handler handler = new Handler();
		handler.postDelayed(r, delayMillis);
	}

}
