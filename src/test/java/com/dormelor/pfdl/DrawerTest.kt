/*
 * Clicks each drawer entry of the main activity and checks the intent it starts. Report must open
 * a mailto SENDTO, share must send the app name and store link as text, rate must open a market
 * link, and settings must start SettingActivity; the version label is read as well. The last part
 * turns on activity checking and registers only a browser for the store's web URL, so rate is then
 * expected to fall back to a VIEW of that web page.
 */
package com.dormelor.pfdl

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.dormelor.pfdl.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DrawerTest : AppTest() {
    @Test
    fun drawerReportsSharesRatesOpensSettingsAndShowsVersion() {
        val a = startMain().get()
        // tap returns the intent of the next started activity; if the click started nothing, that
        // value is null and the non-null return type makes the test fail at this point.
        fun tap(id: Int): Intent { a.findViewById<View>(id).performClick(); return shadowOf(a).nextStartedActivity }
        val store = "https://play.google.com/store/apps/details?id=com.dormelor.pfdl"

        val mail = tap(R.id.report)
        assertEquals(Intent.ACTION_SENDTO to "mailto", mail.action to mail.data!!.scheme)
        val share = tap(R.id.share_app)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("File Search Downloader $store", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("market://details?id=com.dormelor.pfdl", tap(R.id.rate_app).dataString)
        assertEquals(SettingActivity::class.java.name, tap(R.id.setting_app).component!!.className)
        assertEquals("Version 1.0", a.findViewById<TextView>(R.id.version).text.toString())

        // No market app: only the store's web page resolves.
        shadowOf(a.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse(store))
        shadowOf(a.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        val rated = tap(R.id.rate_app)
        assertEquals(Intent.ACTION_VIEW to store, rated.action to rated.dataString)
    }
}
