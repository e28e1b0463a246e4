/*
 * Shared base for the app's dialog fragments. It defines event ids that dialogs send back under an
 * "eventId" key, and on attach it keeps the hosting activity as the DialogListener that receives
 * those callbacks.
 */
package jp.co.dalvozo.mccomic.viewer.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment
{
	public static final int EVENT_COMMON_APP_TO_FINISH = 0x1000;
	public static final int EVENT_COMMON_SHOW_PLAY_STORE = 0x1001;
	public static final int EVENT_DOWNLOAD_REMOTE = 0x2802;
	public static final int EVENT_MESSAGE_DELETE_CACHE = 0x2101;
	public static final int EVENT_SHOW_LICENSE = 0x2901;
	public static final int EVENT_SHOW_METADATA = 0x2201;
	public static final int EVENT_SHOW_VIEWER_MAIN = 0x2001;
	public static final int EVENT_SHOW_VIEWER_REMOTE = 0x2801;
	public static final int EVENT_EXECUTE_DELETE_CACHE = 0x2102;
	public static final int EVENT_EXECUTE_DELETE_CACHE_ALL = 0x2701;
	public static final int EVENT_CANCEL_DOWNLOAD = 0x2803;
	
	public static final int EVENT_INPUT_USER_KEY = 0x3001;
	public static final int EVENT_VERIFY_USER_KEY = 0x3002;
	
	public static final int EVENT_UNKNOWN = 0;
	
	/**
	 * Null until attached to an activity; subclasses call it from their click and cancel handlers.
	 */
	protected DialogListener listener = null;
	
	public interface DialogListener
	{
		/**
		 * which carries a DialogInterface button constant, and args the Bundle that describes the
		 * event.
		 */
		public void onCallbackDialog(final Bundle args, final int which);
	}
	
	@Override
	public void onAttach(final Context context)
	{
		super.onAttach(context);
		
		// The cast throws ClassCastException if the activity does not implement DialogListener; a
		// context that is not an activity leaves the field null.
		if (context instanceof Activity)
			listener = (DialogListener)context;
	}

}
