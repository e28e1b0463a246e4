/*
 * Static helpers that pack dialog settings into a Bundle and show a message, selector or tutorial
 * dialog fragment through a FragmentManager. showErrorDialog turns an error code into a message
 * and action, then shows it through the same message-dialog path as other callers.
 * showTutorialDialog checks a stored flag for tutorial types 1 to 3 and sets it before showing, so
 * each of those types is shown until its flag has been set. Any other type skips the check and is
 * always shown.
 */
package jp.co.dalvozo.viewer.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.MrswPreferences;
import jp.co.dalvozo.library.R;

/**
 * メッセージを表示するための補助関数をまとめたヘルパークラスです.
 *
 */
public class MrswDialogSupporter {

	private static final String logTag = MrswDialogSupporter.class.getSimpleName();

	/**
	 * Private so the class is never instantiated; every member is used statically.
	 */
	private MrswDialogSupporter() {
	}


	/**
	 * エラーダイアログを表示します。
	 *
	 * @param context
	 * @param fragmentManager
	 * @param errorCode エラーコード
	 */
	public static void showErrorDialog(Context context, FragmentManager fragmentManager, int errorCode) {
		Bundle params = new Bundle();
		params.putInt("type", 100);

		// Only -20222 picks the storage-full text with action 1. Any other code gets the common
		// error text with the code appended and action 2; for example, code 5 gives "<common
		// error> :5".
		switch(errorCode) {
			// ストレージ容量不足
			case -20222:
				params.putInt("action", 1);
				params.putString("message", context.getString(R.string.mrsw_message_warning_storage_is_full));
				break;

			default:
				params.putInt("action", 2);
				params.putString("message", context.getString(R.string.mrsw_message_common_error) + " :" + errorCode);
				break;
		}

		params.putInt("positiveResourceId", R.string.mrsw_button_yes);
		params.putBoolean("canceledOnTouchOutside", true);
		MrswDialogSupporter.showMessageDialog(fragmentManager, params);
	}

	/**
	 * メッセージダイアログを表示します.
	 *
	 * @param fragmentManager FragmentManagerインスタンス
	 * @param params ダイアログ生成時に必要なパラメータ群
	 */
	public static void showMessageDialog(FragmentManager fragmentManager, Bundle params) {
		MrswDialogSupporter.showMessageDialog(fragmentManager, params, null);
	}

	/**
	 * メッセージダイアログを表示します.
	 *
	 * @param fragmentManager FragmentManagerインスタンス
	 * @param params ダイアログ生成時に必要なパラメータ群
	 * @param listener ダイアログイベント通知用リスナ群
	 */
	public static void showMessageDialog(FragmentManager fragmentManager, Bundle params, Fragment listener) {
		// The listener may be null, which is what both shorter overloads pass.
		CommonDialogMessage dialog = CommonDialogMessage.createInstance(params, listener);
		dialog.show(fragmentManager, CommonDialogMessage.TAG);
	}


	/**
	 * セレクタダイアログを表示します.
	 *
	 * @param fragmentManager FragmentManagerインスタンス
	 * @param params ダイアログ生成時に必要なパラメータ群
	 */
	public static void showSelectorDialog(FragmentManager fragmentManager, Bundle params) {
		MrswDialogSupporter.showSelectorDialog(fragmentManager, params, null);
	}

	/**
	 * セレクタダイアログを表示します.
	 *
	 * @param fragmentManager FragmentManagerインスタンス
	 * @param params ダイアログ生成時に必要なパラメータ群
	 * @param listener ダイアログイベント通知用リスナ群
	 */
	public static void showSelectorDialog(FragmentManager fragmentManager, Bundle params, Fragment listener) {
		CommonDialogSelector dialog = CommonDialogSelector.createInstance(params, listener);
		dialog.show(fragmentManager, CommonDialogSelector.TAG);
	}


	/**
	 * チュートリアルダイアログを表示します.
	 *
	 * @param fragmentManager FragmentManagerインスタンス
	 * @param type チュートリアルダイアログのタイプ
	 * @return ダイアログを表示することができた場合は true、既に閲覧している場合は false が返戻される
	 */
	public static boolean showTutorialDialog(FragmentManager fragmentManager, int type) {
		MrswPreferences prefs = MrswLibraryManager.getInstance().getPreferences();

		// For types 1 to 3, a flag that is already set returns false with no dialog shown.
		// Otherwise the flag is set before the dialog is created, so the next call with the same
		// type returns false.
		switch (type) {
			case 1:
				if (!prefs.performedTutorialStartUp()) {
					prefs.setTutorialStartUp(true);
				} else {
					return false;
				}
				break;

			case 2:
				if (!prefs.performedTutorialEdit()) {
					prefs.setTutorialEdit(true);
				} else {
					return false;
				}
				break;

			case 3:
				if (!prefs.performedTutorialTweet()) {
					prefs.setTutorialTweet(true);
				} else {
					return false;
				}
				break;

			default:
				break;
		}

		Bundle params = new Bundle();
		// The same type number is handed to DialogTutorial, which decides what to show for it.
		params.putInt("type", type);

		DialogTutorial dialogFragment = DialogTutorial.newInstance(params);
		dialogFragment.show(fragmentManager, DialogTutorial.class.getSimpleName());

		return true;
	}
}
