/*
 * Download settings screen with one check box that is kept in step with
 * AppPrefs.isDownloadOverWifiOnly; its layout and title go to ToolbarAdActivity through the two
 * overrides.
 */
package com.dormelor.pfdl.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import com.dormelor.pfdl.R
import com.dormelor.pfdl.prefs.AppPrefs

class SettingDownloadActivity : ToolbarAdActivity() {

    override fun getLayoutId(): Int = R.layout.activity_setting_download

    override fun getTitleText(): String = getString(R.string.setting_download)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val wifiOnly = findViewById<CheckBox>(R.id.wifi_only_check)
        // This is set before the listener is attached, so showing the saved state does not count
        // as a change.
        wifiOnly.isChecked = AppPrefs.isDownloadOverWifiOnly
        // DownloadManager listens for this preference and restarts its worker when it changes.
        wifiOnly.setOnCheckedChangeListener { _, checked -> AppPrefs.isDownloadOverWifiOnly = checked }
    }

    companion object {
        /**
         * Starts the screen from any Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingDownloadActivity::class.java))
        }
    }
}
