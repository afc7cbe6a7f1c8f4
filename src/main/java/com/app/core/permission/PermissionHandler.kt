/*
 * Tracks runtime permission requests by request code and reports each outcome to the callback
 * registered with that code. requestPermissions stores the callback before asking the system, so
 * the matching onRequestPermissionsResult call finds it. That call takes the callback back out and
 * picks one of its three methods.
 */
package com.app.core.permission

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat
import com.a.a.c.Logger
import com.app.core.util.StoragePermissions

class PermissionHandler(private val context: Context) : ActivityCompat.OnRequestPermissionsResultCallback {
    private val callbacks = HashMap<Int , PermissionCallback?>()

    fun requestPermissions(activity: Activity , permissions: Array<String> , requestCode: Int , callback: PermissionCallback?) {
        Logger.debug(TAG , "[requestPermissions]  permissions : ${permissions.contentToString()} , requestCode : $requestCode")
        // A second request with the same code replaces the earlier callback, which is then never
        // called.
        callbacks[requestCode] = callback;
        ActivityCompat.requestPermissions(activity , permissions , requestCode);
    }

    override fun onRequestPermissionsResult(requestCode: Int , permissions: Array<String> , grantResults: IntArray) {
        Logger.debug(TAG , "[onRequestPermissionsResult] requestCode : $requestCode  , permissions : ${permissions.contentToString()} , grantResults : ${grantResults.contentToString()}")
        // Removing the entry means each callback fires at most once; an unknown code or a stored
        // null callback leads to no call.
        val callback = callbacks.remove(requestCode)
        if (callback != null) {
            // An empty result array is treated as a cancelled request rather than a denial.
            if (grantResults.isEmpty()) {
                callback.onCancelled()
            } else if (StoragePermissions.isPermissionGranted(context , grantResults)) {
                callback.onGranted()
            } else {
                callback.onDenied()
            }
            return;
        }
    }

    companion object {
        private const val TAG = "OnRequestPermissionsResultHandler"
    }

    interface PermissionCallback {
        fun onGranted();
        fun onDenied();
        fun onCancelled();
    }
}
