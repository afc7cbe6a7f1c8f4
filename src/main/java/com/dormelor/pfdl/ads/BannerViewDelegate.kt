/*
 * Shows at most one banner from the AdManager singleton inside a container and hands it back when
 * stopped. start tries to show a banner at once and registers so that a banner that becomes ready
 * later arrives through onAdReady.
 */
package com.dormelor.pfdl.ads

import android.view.ViewGroup
import android.widget.LinearLayout

class BannerViewDelegate(private val adContainer: ViewGroup): AdManager.AdReadyListener {
    private var adView: LinearLayout? = null

    override fun onAdReady() {
        refreshAd()
    }

    fun start() {
        refreshAd()
        AdManager.getInstance().addListener(this)
    }

    fun stop() {
        AdManager.getInstance().removeListener(this)
        release()
    }

    private fun refreshAd() {
        if (!AdManager.getInstance().isReady()) {
            return
        }

        // Keeps repeated ready callbacks from adding a second banner.
        if (adView != null) {
            return
        }

        adView = AdManager.getInstance().obtainBanner()
        this.adView?.let { adContainer.addView(it) }
    }

    private fun release() {
        this.adView?.let {
            AdManager.getInstance().releaseBanner(it)
            adView = null
        }

        // Clears the container even when no banner was held.
        adContainer.removeAllViews()
    }
}
