/*
 * Checks the main screen right after start. It expects three tabs titled Search, Download and
 * Contents, a toolbar title that follows the pager page, and a start drawer that opens. It also
 * expects a banner whose AdView shows its unit id, and a request for read and write storage
 * permissions at launch.
 */
package com.dormelor.pfdl

import android.Manifest
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun mainScreenShowsTabsDrawerBannerAndAsksForStorage() {
        val activity = startMain().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Search", "Download", "Contents"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Search", toolbar.title)
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        assertEquals("Contents", toolbar.title)

        val drawer = activity.findViewById<DrawerLayout>(R.id.root_drawer_layout)
        // Passing false opens the drawer without animation, so isDrawerOpen is true straight away.
        drawer.openDrawer(GravityCompat.START, false)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        val banner = activity.findViewById<FrameLayout>(R.id.ad_banner)
        waitUntil { banner.childCount > 0 }
        // The AdView sits inside the banner's first child, so the banner holds a wrapping layout
        // rather than the ad itself.
        val ad = (banner.getChildAt(0) as ViewGroup).getChildAt(0) as AdView
        assertEquals("Ad ca-app-pub-0000000000000000/1111111111", ad.text)

        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
    }
}
