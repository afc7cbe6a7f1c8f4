/*
 * Checks external storage permissions. hasStoragePermission needs both read and write to be
 * granted. isPermissionGranted checks the results of a permission request and fetches the app's
 * target SDK on first use, caching it in a static field.
 */
package com.app.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class StoragePermissions {
	private static int sdkVersion = 0;

	public static boolean hasStoragePermission(Context context) {
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		return false;
	}

	public static boolean isPermissionGranted(Context context, int[] grantResults) {
		// A failed lookup stores 0, so the next call tries the lookup again.
		if (sdkVersion == 0) {
			sdkVersion = getTargetSdk(context);
		}

		// A target below API 23 always gives false. On 23 and up, any denied entry gives false,
		// and an empty results array gives true.
		if (sdkVersion >= Build.VERSION_CODES.M) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	private static int getTargetSdk(Context context) {
		int targetSdkVersion = 0;

		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return targetSdkVersion;
	}
}
