/*
 * Debug helpers: appendTimestamp writes an info log line with the current wall-clock time
 * appended, and the getString methods turn activity result codes, touch actions and pager scroll
 * states into readable text. Any value that none of the cases match is returned as its decimal
 * number.
 */
package jp.co.dalvozo.common.utils;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Final with a private constructor; every member is static.
 */
public final class MrswDebugLogUtils {

	private MrswDebugLogUtils() {
	}

	// 各種ログ出力用
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("HH:mm:ss SSS");

	public static void appendTimestamp(String tag, String msg) {
		long time = System.currentTimeMillis();
		Date now = new Date(time);
		
		String stamp;
		// The formatter is shared by every caller, and SimpleDateFormat keeps internal state while
		// it formats, so calls are serialized on it.
		synchronized (timestampFormat) {
			stamp = timestampFormat.format(now);
		}
		// Produces text such as "message - 13:59:36 174", with the hour, minute, second and
		// milliseconds taken from the moment of the call.
		msg = MrswTextUtils.getBlankIfEmpty(msg) + " - " + stamp;
		Log.i(tag, msg);
	}
	
	public static String getStringActivityResult(int resultCode) {
		String strResultCode; 
		// Covers the three framework result constants. Custom results above RESULT_FIRST_USER fall
		// to the default and are shown as their number.
		switch (resultCode) {
	    case Activity.RESULT_OK:
	    	strResultCode = "RESULT_OK: operation succeeded.";
	        break;
	    case Activity.RESULT_CANCELED:
	        strResultCode = "RESULT_CANCELED: operation canceled.";
	        break;
	    case Activity.RESULT_FIRST_USER:
	        strResultCode = "RESULT_FIRST_USER: user-defined activity results.";
	        break;
	    default:
	    	strResultCode = String.valueOf(resultCode);
	        break;
		}
		return strResultCode;
	}
		
	public static String getStringMotionEventAction(int action) {
		String strAction; 
		// The action is matched exactly as given, with no masking, so a pointer action whose upper
		// bits hold a pointer index goes to the default and is shown as a number.
		switch (action) {
	    case MotionEvent.ACTION_DOWN:
	    	strAction = "ACTION_DOWN";
	        break;
	        
	    case MotionEvent.ACTION_UP:
	        strAction = "ACTION_UP";
	        break;
	        
	    case MotionEvent.ACTION_MOVE:
	        strAction = "ACTION_MOVE";
	        break;
	    
	    case MotionEvent.ACTION_CANCEL:
	        strAction = "ACTION_CANCEL";
	        break;
	        
	    case MotionEvent.ACTION_POINTER_DOWN:
	        strAction = "ACTION_POINTER_DOWN";
	        break;
	        
	    case MotionEvent.ACTION_POINTER_UP:
	        strAction = "ACTION_POINTER_UP";
	        break;
	        
	    default:
	        strAction = String.valueOf(action);
			break;
		}
		return strAction;
	}
	
	public static String getStringViewPagerScrollState(int state) {
		String strViewPagerScrollState; 
		// Covers the three pager scroll states; any other value is returned as its number.
		switch (state) {
	    case ViewPager.SCROLL_STATE_IDLE:
	    	strViewPagerScrollState = "SCROLL_STATE_IDLE";
	        break;
	        
	    case ViewPager.SCROLL_STATE_DRAGGING:
	    	strViewPagerScrollState = "SCROLL_STATE_DRAGGING";
	        break;
	        
	    case ViewPager.SCROLL_STATE_SETTLING:
	    	strViewPagerScrollState = "SCROLL_STATE_SETTLING";
	        break;
	        
	    default:
	    	strViewPagerScrollState = String.valueOf(state);
			break;
		}
		return strViewPagerScrollState;
	}
}
