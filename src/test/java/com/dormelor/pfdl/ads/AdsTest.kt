/*
 * The first test expects the ad config to be fetched once and the banner to be built from this
 * package's config. It also expects an interstitial to exist, no config for an unknown name, and
 * the banner to be removed on pause and rebuilt on resume. The second test waits for both tracker
 * logs and compares them sorted, so the order in which they arrive does not matter.
 */
package com.dormelor.pfdl.ads

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dormelor.pfdl.AppTest
import com.dormelor.pfdl.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class AdsTest : AppTest() {
    @Test
    fun configsFromTheAdServerGiveBannersThatComeAndGoWithTheScreen() {
        val controller = startMain()
        val banner = controller.get().findViewById<FrameLayout>(R.id.ad_banner)
        // isReady is awaited so that the config has been fetched and parsed before the banner and
        // the interstitial are read.
        waitUntil { AdManager.getInstance().isReady }
        assertEquals(1, seen("adserver.example/apps/common/ads.php").size)
        // Only this package's configs are kept: the other package's banner id is not used.
        val shown = ((banner.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text
        assertEquals("Ad ca-app-pub-0000000000000000/1111111111", shown)
        assertNotNull(AdManager.getInstance().interstitialAd)
        assertNull(AdFactory.findConfig("missing"))
        // Only the exact "admob" type gets an AdView; another spelling gives an empty layout.
        assertEquals(0, AdFactory.createBannerLayout(controller.get(), AdFactory.AdConfig("AdMob", "x"), null).childCount)

        // Pausing the activity empties the banner frame, and resuming puts exactly one child back,
        // so the banner follows the screen's lifecycle.
        controller.pause()
        assertEquals(0, banner.childCount)
        controller.resume()
        assertEquals(1, banner.childCount)
    }

    @Test
    fun installAndVisitLogsReachTheTracker() {
        startMain()
        waitUntil { seen("tracker.example").size >= 2 }
        val logs = seen("tracker.example").map { it.url }.sorted()
        assertEquals(listOf(
            "http://www.tracker.example/apps/common/install_log.php?pkg_name=com.dormelor.pfdl&version_code=1",
            "http://www.tracker.example/apps/common/visit_log.php?pkg_name=com.dormelor.pfdl&version_code=1"), logs)
    }
}
