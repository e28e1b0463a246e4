/*
 * Wraps Message building and queuing on a given Handler so callers pass only the what code and
 * payload; the zero-delay variants delegate to the delayed ones.
 */
package jp.co.dalvozo.common.utils;

import android.os.Handler;

public final class MrswHandlerUtils {

	public static final int VALUE_FALSE = 0;
	public static final int VALUE_TRUE = 1;

	private MrswHandlerUtils(){
	}

	public static void post( Handler handler, Runnable r ) {
		handler.post( r );
	}

	public static void sendMessage( Handler handler, int what ) {
		sendMessageDelayed( handler, what, 0L );
	}

	/**
	 * The int is boxed into obj, not arg1, so the receiver must read msg.obj as an Integer.
	 */
	public static void sendMessage( Handler handler, int what, int arg ) {
		handler.sendMessage( handler.obtainMessage( what, Integer.valueOf( arg ) ) );
	}
	
	public static void sendMessage( Handler handler, int what, int arg1, int arg2 ) {
		sendMessageDelayed( handler, what, arg1, arg2, 0L );
	}

	public static void sendMessage( Handler handler, int what, String obj ) {
		handler.sendMessage( handler.obtainMessage( what, obj ) );
	}

	public static void sendMessageDelayed( Handler handler, int what, int arg1, int arg2, long delayMillis ) {
		handler.sendMessageDelayed( handler.obtainMessage( what, arg1, arg2 ), delayMillis );
	}

	public static void sendMessageDelayed( Handler handler, int what, long delayMillis ) {
		handler.sendEmptyMessageDelayed( what, delayMillis );
	}
}
