/*
 * Settings screen. One check box mirrors AppPrefs.isSearchMoveFocus and writes each change
 * straight back to it, and the download_setting row opens SettingDownloadActivity;
 * ToolbarAdActivity takes its layout and title from the two overrides.
 */
package com.dormelor.pfdl.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dormelor.pfdl.R
import com.dormelor.pfdl.prefs.AppPrefs

class SettingActivity : ToolbarAdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun getTitleText(): String = getString(R.string.settings)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val moveFocus = findViewById<CheckBox>(R.id.move_focus_check)
        // The saved value is set before the listener is attached, so setting it does not write it
        // back.
        moveFocus.isChecked = AppPrefs.isSearchMoveFocus
        moveFocus.setOnCheckedChangeListener { _, checked -> AppPrefs.isSearchMoveFocus = checked }
        findViewById<View>(R.id.download_setting).setOnClickListener { SettingDownloadActivity.start(this) }
    }

    companion object {
        /**
         * Starts the screen from any Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
