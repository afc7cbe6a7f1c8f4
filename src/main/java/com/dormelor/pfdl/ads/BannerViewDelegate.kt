package com.dormelor.pfdl.ads

import android.view.ViewGroup
import android.widget.LinearLayout

class BannerViewDelegate(private val adContainer: ViewGroup): ADManager.AdReadyListener {
    private var adView: LinearLayout? = null

    override fun onAdReady() {
        refreshAd()
    }

    fun start() {
        refreshAd()
        ADManager.getInstance().addListener(this)
    }

    fun stop() {
        ADManager.getInstance().removeListener(this)
        release()
    }

    /**
     * Does nothing until the manager is ready or while a banner is attached, so repeated onAdReady
     * calls never add a second view.
     */
    private fun refreshAd() {
        if (!ADManager.getInstance().isReady()) {
            return
        }

        if (adView != null) {
            return
        }

        adView = ADManager.getInstance().obtainBanner()
        this.adView?.let { adContainer.addView(it) }
    }

    private fun release() {
        this.adView?.let {
            ADManager.getInstance().releaseBanner(it)
            adView = null
        }

        // Clears every child of the container, not only the banner.
        adContainer.removeAllViews()
    }
}
