/*
 * Wraps the support-library permission calls so callers check one permission by name and request
 * one permission at a time, with two fixed request codes to tell the answers apart in the
 * activity's permission result callback.
 */
package jp.co.dalvozo.mccomic.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MrswPermissionUtils
{
	public static final int REQUEST_CODE_SHOW_VIEWER = 101;
	public static final int REQUEST_CODE_DOWNLOAD = 102;
	
	public static boolean isGrantedPermission(Context context, String permission)
	{
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static void requestPermission(Activity activity, int requestCode, String permission)
	{
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
	}
}
