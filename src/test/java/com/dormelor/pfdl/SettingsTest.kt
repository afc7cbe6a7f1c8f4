/*
 * Checks both setting screens and the ways into them. On SettingActivity it checks the title, the
 * banner, the search-focus checkbox, the link to SettingDownloadActivity, and that home finishes
 * it. It then checks the wifi-only checkbox of SettingDownloadActivity. Finally, on the download
 * tab of the main activity, the menu option must open SettingDownloadActivity.
 */
package com.dormelor.pfdl

import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.dormelor.pfdl.activity.SettingActivity
import com.dormelor.pfdl.activity.SettingDownloadActivity
import com.dormelor.pfdl.prefs.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    @Test
    fun settingScreensChangePrefsAndOpenFromDrawerAndDownloadMenu() {
        val s = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("Settings", s.supportActionBar!!.title)
        waitUntil { s.findViewById<FrameLayout>(R.id.ad_banner).childCount > 0 }
        s.findViewById<CheckBox>(R.id.move_focus_check).performClick()
        // Each click must write AppPrefs at once, since the assert follows without waiting, and
        // each pref must start out false for a click to make it true.
        assertTrue(AppPrefs.isSearchMoveFocus)
        s.findViewById<View>(R.id.download_setting).performClick()
        assertEquals(SettingDownloadActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        shadowOf(s).clickMenuItem(android.R.id.home)
        assertTrue(s.isFinishing)

        val d = Robolectric.buildActivity(SettingDownloadActivity::class.java).setup().get()
        d.findViewById<CheckBox>(R.id.wifi_only_check).performClick()
        assertTrue(AppPrefs.isDownloadOverWifiOnly)

        val a = startMain().get()
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        shadowOf(a).clickMenuItem(R.id.search_menu_option)
        assertEquals(SettingDownloadActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
