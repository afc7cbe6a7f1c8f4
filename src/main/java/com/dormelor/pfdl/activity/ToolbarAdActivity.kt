/*
 * Base activity that inflates a layout supplied by a subclass, sets the toolbar as a black action
 * bar with an up button and the subclass title, draws dividers between the children of the content
 * layout, and hosts a banner ad. The banner delegate is built over the ad_banner container in
 * onCreate, started in onResume and stopped in onPause, so a banner is held only while the
 * activity is in the foreground. The lazy views look up their ids on first use, so they work only
 * after setContentView has run.
 */
package com.dormelor.pfdl.activity

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.dormelor.pfdl.R
import com.dormelor.pfdl.ads.BannerViewDelegate

abstract class ToolbarAdActivity: AppCompatActivity() {
    /**
     * Assigned at the end of onCreate; onResume and onPause expect it to be set by then.
     */
    private lateinit var mBannerViewDelegate: BannerViewDelegate

    private val mToolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    private val mContentLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.content) }

    private val mAdBanner: FrameLayout by lazy { findViewById<FrameLayout>(R.id.ad_banner) }

    /**
     * The returned layout must contain views with the ids toolbar, content and ad_banner, or the
     * lazy lookups fail.
     */
    protected abstract fun getLayoutId(): Int

    protected abstract fun getTitleText(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the setup calls, because they touch the lazy views, which are found in
        // this inflated layout.
        setContentView(getLayoutId())
        setupToolbar()
        setupContentDivider()

        mBannerViewDelegate = BannerViewDelegate(mAdBanner)
    }

    override fun onResume() {
        super.onResume()
        mBannerViewDelegate.start()
    }

    override fun onPause() {
        mBannerViewDelegate.stop()
        super.onPause()
    }

    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.black)))
            actionBar.setTitle(getTitleText())
        }
    }

    private fun setupContentDivider() {
        mContentLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
        val drawable = GradientDrawable()
        drawable.setColor(ContextCompat.getColor(this, R.color.tab_divider_color))
        // The 2 by 1 pixel intrinsic size sets how thick the divider is drawn.
        drawable.setSize(2, 1)
        // Insets each divider by 10 pixels at both ends.
        mContentLayout.setDividerPadding(10)
        mContentLayout.setDividerDrawable(drawable)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up button closes this screen instead of navigating to a parent activity.
        return if (item != null && item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
