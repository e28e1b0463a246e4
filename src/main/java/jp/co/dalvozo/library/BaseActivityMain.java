/*
 * Adds full-screen layout support on top of the base activity. setSystemUiLayoutStable sets a
 * static flag only on API level 16 and later. While that flag is set, the static helpers apply
 * system UI visibility flags and applyStatusBarPadding pushes content below the status bar. The
 * View methods are looked up by reflection once, cached in InvocationUtils, and any failure in the
 * lookup or the call is swallowed.
 */
package jp.co.dalvozo.library;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

abstract class BaseActivityMain extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String	logTag				= BaseActivityMain.class.getSimpleName();

	/**
	 * Static, so the flag is shared by all instances; nothing here sets it back to false.
	 */
	private static boolean		systemUiLayoutStable		= false;

	protected static void setLayoutFullscreen(Object obj) {

		// Before the flag is set this does nothing, and the same holds for the other flag-gated
		// helpers.
		if (systemUiLayoutStable) {
			InvocationUtils
					.setSystemUiVisibility(obj, View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	protected static void setLayoutFullscreenLowProfile(Object obj) {

		if (systemUiLayoutStable) {
			InvocationUtils
					.setSystemUiVisibility(obj, View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	protected void applyFitsSystemWindows(View view) {

		InvocationUtils.setFitsSystemWindows(view, true);
	}

	/**
	 * Sets the top padding to the status bar height while the layout runs under the status bar.
	 * The padding is set, not added, so calling this again changes nothing.
	 */
	protected void applyStatusBarPadding(View view) {

		if (systemUiLayoutStable) {
			view.setPadding(view.getPaddingLeft(), getStatusBarHeight(), view.getPaddingRight(),
					view.getPaddingBottom());
		}
	}

	public boolean isSystemUiLayoutStable() {
		return systemUiLayoutStable;
	}

	// ヘルパークラス
	private static class InvocationUtils {

		private static Method	systemUiVisibilityMethod	= null;
		private static Method	fitsSystemWindowsMethod		= null;

		public static void setSystemUiVisibility(Object obj, int visibility) {

			try {
				// The Method is looked up on first use and reused on later calls.
				if (systemUiVisibilityMethod == null) {
					systemUiVisibilityMethod = View.class.getMethod("setSystemUiVisibility",
							new Class[] { int.class });
				}

				// obj need not be a View; invoking on another type throws, and the catch ignores
				// it, so nothing changes.
				systemUiVisibilityMethod.invoke(obj, visibility);
			} catch (Exception e) {
			}
		}

		public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {

			try {
				if (fitsSystemWindowsMethod == null) {
					fitsSystemWindowsMethod = View.class.getMethod("setFitsSystemWindows",
							new Class[] { boolean.class });
				}

				fitsSystemWindowsMethod.invoke(view, fitSystemWindows);
			} catch (Exception e) {
			}
		}
	}

	public void setSystemUiLayoutStable() {

		// On API levels below 16 the flag stays false and every flag-gated helper stays a no-op.
		if (16 <= Build.VERSION.SDK_INT) {
			systemUiLayoutStable = true;
		}
	}
}
