/*
 * Static connectivity check on the system connectivity service; the private constructor keeps the
 * class from being instantiated.
 */
package jp.co.dalvozo.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class MrswNetworkUtils {

	private MrswNetworkUtils() {
	}

	/**
	 * Whether the active network is connected. Needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No service or no active network gives null here, and the method then returns false.
		NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;

		return (info != null) && info.isConnected();
	}

}
