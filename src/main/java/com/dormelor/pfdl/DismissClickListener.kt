/*
 * Dismisses the dialog and clears AppPrefs.isSearchMoveFocus, so MainActivity stops switching to
 * the download tab on queue updates.
 */
package com.dormelor.pfdl

import android.content.DialogInterface
import com.dormelor.pfdl.prefs.AppPrefs

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        di?.dismiss()
        AppPrefs.isSearchMoveFocus = false
    }
}
