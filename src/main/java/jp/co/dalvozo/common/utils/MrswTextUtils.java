/*
 * String helpers for prefixes, empty-string fallbacks and line breaks.
 */
package jp.co.dalvozo.common.utils;

import android.text.TextUtils;

public final class MrswTextUtils {

	private static final String TAG = MrswTextUtils.class.getSimpleName();

	private MrswTextUtils() {
	}

	/**
	 * Adds prefix only when missing, so a second call changes nothing; text must be non-null.
	 */
	public static String addPrefix(String prefix, String text) {
		String ret = null;

		if(!text.startsWith(prefix)){
			ret = prefix + text;
		} else {
			ret = text;
		}

		return ret;
	}

	public static String getBlankIfEmpty(String str) {
		return TextUtils.isEmpty(str) ? "" : str;
	}

	public static String getDefaultValueIfEmpty(String text, String defaultValue) {
		return !TextUtils.isEmpty(text) ? text : defaultValue;
	}

	public static String removeLinefeed(String str) {
		String ret = str;

		if (!TextUtils.isEmpty(ret)) {
			// "\r\n" is tried first so each Windows line break becomes one space, e.g. "a\r\nb"
			// gives "a b".
			ret = ret.replaceAll("(\r\n|\r|\n)", " ");
		}

		return ret;
	}

	public static String removePrefix(String prefix, String text) {
		String ret = null;

		// Strips one leading copy only.
		if(text.startsWith(prefix)){
			ret = text.substring(prefix.length());
		} else {
			ret = text;
		}

		return ret;
	}
}
