/*
 * Static helpers that compare the running API level with fixed levels and pick the newer or the
 * deprecated framework call to match.
 */
package jp.co.dalvozo.common.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public final class MrswVersionUtils {

	private MrswVersionUtils() {
	}

	/**
	 * API 17 (Android 4.2) or later.
	 */
	public static boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * API 21 (Android 5.0) or later.
	 */
	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@SuppressWarnings("deprecation")
	public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
		// removeOnGlobalLayoutListener exists from JELLY_BEAN (API 16); older releases only have
		// the deprecated removeGlobalOnLayoutListener, which does the same removal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			observer.removeOnGlobalLayoutListener(listener);
		} else {
			observer.removeGlobalOnLayoutListener(listener);
		}
	}

	/**
	 * A null drawable removes the background.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		// setBackground exists from JELLY_BEAN (API 16); below it the deprecated
		// setBackgroundDrawable is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

}
