/*
 * Wraps Android runtime permissions. checkPermissions and filterPermissions read the current grant
 * state. checkPermissionWithRequest either reports that everything is already granted, reports a
 * refusal, or asks the system for the missing permissions. The Activity then passes the resulting
 * grant array to checkPermissionResult, which reports through PermissionManagerListener.
 * openSettingIntent sends the user to the system settings for this app.
 */
package apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class PermissionManager {
	/**
	 * 已经获取到权限
	 */
	public final static int CHECK_PERMISSONS_PASS = 0;
	/**
	 * 没有获取到权限，需要弹出权限申请
	 */
	public final static int CHECK_PERMISSONS_REQUEST = 1;
	
	
	/**
	 * 用户已经拒绝，并没有再次询问
	 */
	public final static int CHECK_PERMISSONS_REFUSE = 2;
	
	/**
	 * 检测权限
	 */
	public static final boolean checkPermissions(Context context,
			String[] premissions) {
		// Below API 23, permissions are granted at install time, so every request counts as
		// granted.
		int sdk = Build.VERSION.SDK_INT;
		if (sdk < 23) {
			return true;
		}
		// A null or empty list leaves nothing to check, so it passes.
		if (premissions == null || premissions.length <= 0) {
			return true;
		}

		// Returns false at the first permission that is not granted.
		for (String perm : premissions) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns only the permissions not yet granted, for example {A, B} with only A held gives {B}.
	 * It returns null below API 23, for a null or empty input, or when everything is granted.
	 */
	public static final String[] filterPermissions(Context context,
			String[] premissions) {
		if (Build.VERSION.SDK_INT < 23) {
			return null;
		}
		if (premissions != null && premissions.length > 0) {
			ArrayList<String> requetPermission = new ArrayList<String>();
			for (String perm : premissions) {
				if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
					requetPermission.add(perm);
				}
			}
			if (requetPermission.size() > 0) {
				String[] permarray = new String[requetPermission.size()];
				for (int i = 0; i < requetPermission.size(); i++) {
					permarray[i] = requetPermission.get(i);
				}
				return permarray;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public static final int checkPermissionWithRequest(Activity a,
			boolean tip,
			String[] permissions, int requestCode, PermissionListener listener) {
		// Only this branch calls the PermissionListener, and it calls onGranted synchronously;
		// onShowTip is never called in this class.
		if (checkPermissions(a, permissions)) {
			if (listener != null) {
				listener.onGranted();
			}
			return CHECK_PERMISSONS_PASS;
		}

		// With tip set, any permission for which the system would not show a rationale ends the
		// call with REFUSE, and nothing is requested.
		if (tip) {
			for (int i = 0; i < permissions.length; i++) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(a, permissions[i])) {
					Log.w("H_TAG", "有权限已经被拒绝: ");
					return CHECK_PERMISSONS_REFUSE;
				}
			}
		}

		// Only the permissions still missing are requested, so the answer tied to requestCode
		// covers just that subset.
		ArrayList<String> requetPermission = new ArrayList<String>();

		for (int i = 0; i < permissions.length; i++) {

			if (ContextCompat.checkSelfPermission(a, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				requetPermission.add(permissions[i]);
			}

		}

		String[] permarray = new String[requetPermission.size()];

		for (int i = 0; i < requetPermission.size(); i++) {
			permarray[i] = requetPermission.get(i);
		}

		// The request is asynchronous: its outcome reaches the Activity's
		// onRequestPermissionsResult, whose grantResults can be passed to checkPermissionResult.
		ActivityCompat.requestPermissions(a, permarray, requestCode);

		return CHECK_PERMISSONS_REQUEST;

	}

	public static final boolean checkPermissionResult(int[] grantResults,
			PermissionManagerListener listener) {
		// A null array counts as a pass and calls neither listener method.
		if (grantResults == null || grantResults.length < 0) {
			return true;
		}
		boolean passPermisson = true;
		// A single non-granted entry turns the whole result into a denial; an empty array passes
		// and calls onGranted.
		for (int p : grantResults) {
			if (p != PackageManager.PERMISSION_GRANTED) {
				passPermisson = false;
				break;
			}
		}

		if (passPermisson) {
			if (listener != null) {
				listener.onGranted();
			}
		} else {

			if (listener != null) {
				listener.onDenied();
			}
		}
		return passPermisson;
	}

	public static void openSettingIntent(Context ctx) {
		// Opens this app's details page, and if starting that throws, falls back to the general
		// list of application settings.
		try {
			String packageName = ctx.getPackageName();
			Uri packageURI = Uri.parse("package:" + packageName);
			Intent intent = new Intent(
					Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
			ctx.startActivity(intent);
		}
	}

	public static interface PermissionListener {
		public void onGranted();

		public void onShowTip();
	}

	public static interface PermissionManagerListener {
		public void onGranted();

		public void onDenied();
	}

}
