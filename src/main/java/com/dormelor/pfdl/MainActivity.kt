/*
 * Hosts a three-page ViewPager (search, download, contents) with a tab bar, a toolbar whose title
 * follows the selected page, a navigation drawer and an ad banner. onCreate must run first: it
 * sets the layout, registers this activity with PreviewManager and DownloadManager, and creates
 * the drawer toggle and banner delegate that the later lifecycle callbacks use. When the download
 * queue changes, onQueueUpdated reads two AppPrefs flags to either ask once whether to follow
 * downloads or switch straight to the download tab. Storage permission requests and their results
 * both go through one lazily created PermissionHandler.
 */
package com.dormelor.pfdl

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.app.core.permission.PermissionHandler
import com.a.a.c.Logger
import com.app.core.util.IntentUtils
import com.app.core.util.StoragePermissions
import com.google.android.material.tabs.TabLayout
import com.dormelor.pfdl.activity.SettingActivity
import com.dormelor.pfdl.ads.BannerViewDelegate
import com.dormelor.pfdl.download.DownloadManager
import com.dormelor.pfdl.preview.PreviewManager
import com.dormelor.pfdl.prefs.AppPrefs
import com.dormelor.pfdl.ui.DownloadTabFragment
import java.lang.ref.WeakReference

class MainActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, DownloadManager.QueueListener {

    private lateinit var mBannerViewDelegate: BannerViewDelegate
    private lateinit var mActionBarDrawerToggle: ActionBarDrawerToggle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Held through a WeakReference so PreviewManager does not keep this view, and with it the
        // activity, from being collected.
        PreviewManager.previewView = WeakReference<View>(findViewById(R.id.preview_player))
        // Registers this activity as the listener whose onQueueUpdated decides whether to show the
        // download tab.
        DownloadManager.queueListener = this
        // Window.statusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        }

        mViewPager.adapter = mTabAdapter
        mViewPager.addOnPageChangeListener(this)
        mTabLayout.setupWithViewPager(mViewPager)
        // setupWithViewPager creates one tab per adapter page, so these !! calls throw if the
        // adapter has fewer than three pages.
        mTabLayout.getTabAt(SEARCH_TAB_INDEX)!!.setIcon(R.drawable.ic_magnifying_glass)
        mTabLayout.getTabAt(DOWNLOAD_TAB_INDEX)!!.setIcon(R.drawable.ic_download_button_white)
        mTabLayout.getTabAt(CONTENTS_TAB_INDEX)!!.setIcon(R.drawable.ic_list_white)
        styleTabLayoutDividers()
        styleDrawerDividers()
        // Sets the first title by hand, because ViewPager does not call onPageSelected for the
        // page shown at start.
        onPageSelected(SEARCH_TAB_INDEX)

        setupToolbar()
        bindDrawerMenuActions()
        // Must be created here because onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected all use this lateinit field.
        mActionBarDrawerToggle = ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close)

        mActionBarDrawerToggle.isDrawerIndicatorEnabled = true
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle)

        // Asks at launch when permission is missing; the null callback means nothing else reacts
        // to the result here.
        if (!StoragePermissions.hasStoragePermission(this)) {
            requestStoragePermissions(null)
        }

        // Created last but before onResume, which calls start() on it and would throw if it were
        // still uninitialized.
        mBannerViewDelegate = BannerViewDelegate(mBanner)
    }

    override fun onResume() {
        super.onResume()
        mBannerViewDelegate.start()
    }

    override fun onPause() {
        // Stops the banner before the superclass pauses the activity, the reverse of the order in
        // onResume.
        mBannerViewDelegate.stop()
        super.onPause()
    }

    private fun setupToolbar() {
        setSupportActionBar(mToolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setDisplayShowHomeEnabled(true)
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this@MainActivity, R.color.black)))
        }
    }

    /**
     * The TabLayout's first child holds the tabs; when it is a LinearLayout, a 2 by 1 pixel
     * divider is drawn between tabs, inset by 10 pixels.
     */
    private fun styleTabLayoutDividers() {
        val layout = mTabLayout.getChildAt(0)
        if (layout is LinearLayout) {
            layout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val dividerDrawable = GradientDrawable()
            dividerDrawable.setColor(ContextCompat.getColor(this, R.color.tab_divider_color))
            dividerDrawable.setSize(2, 1)
            layout.setDividerPadding(10)
            layout.dividerDrawable = dividerDrawable
        }
    }

    /**
     * Applies the same divider styling to the drawer's first child when it is a LinearLayout.
     */
    private fun styleDrawerDividers() {
        val layout = mDrawer.getChildAt(0)
        if (layout is LinearLayout) {
            layout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val dividerDrawable = GradientDrawable()
            dividerDrawable.setColor(ContextCompat.getColor(this, R.color.tab_divider_color))
            dividerDrawable.setSize(2, 1)
            layout.setDividerPadding(10)
            layout.dividerDrawable = dividerDrawable
        }
    }

    /**
     * Passes results to the same handler that made the request, so it can match them to the
     * callback it was given.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        mOnRequestPermissionsResultsHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Position 0 gives the Search title; an index outside the three known pages leaves the toolbar
     * title empty.
     */
    override fun onPageSelected(position: Int) {
        mToolbar.title = when (position) {
            SEARCH_TAB_INDEX -> getString(R.string.Search)
            DOWNLOAD_TAB_INDEX -> getString(R.string.Download)
            CONTENTS_TAB_INDEX -> getString(R.string.Contents)
            else -> ""
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Only ActivityNotFoundException triggers the fallback; with a null runnable the failure is
     * silently ignored, and any other exception propagates.
     */
    private fun tryStartActivity(intent: Intent, runnable: Runnable?) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            runnable?.run()
        }
    }

    private fun bindDrawerMenuActions() {
        val reportButton = mDrawer.findViewById<View>(R.id.report)
        reportButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = IntentUtils.createIntentForEmail(this@MainActivity, "")
                tryStartActivity(intent, Runnable { Toast.makeText(this@MainActivity, "failed to launch email app.", Toast.LENGTH_SHORT).show() })
            }
        })

        val shareAppButton = mDrawer.findViewById<View>(R.id.share_app)
        shareAppButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = IntentUtils.createIntent(packageName, getString(R.string.app_name))
                tryStartActivity(intent, Runnable { Toast.makeText(this@MainActivity, "failed to launch share app.", Toast.LENGTH_SHORT).show() })
            }
        })

        val rateAppButton = mDrawer.findViewById<View>(R.id.rate_app)
        rateAppButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The review flag is stored before launching, so it stays set even if neither the
                // store intent nor the web fallback can be opened.
                AppPrefs.setReviewUser(true)

                val intent = IntentUtils.createIntentForRateReview(packageName)
                // If no app handles the store intent, the web review intent is tried, and its own
                // failure is ignored.
                tryStartActivity(intent, Runnable {
                    val reviewIntent = IntentUtils.createIntentForRateReviewWeb(packageName)
                    tryStartActivity(reviewIntent, null)
                })
            }
        })

        val settingsButton = mDrawer.findViewById<View>(R.id.setting_app)

        settingsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SettingActivity.start(this@MainActivity)
            }
        })

        try {
            val tv = mDrawer.findViewById<TextView>(R.id.version)
            val formatter = getString(R.string.version_format)
            // If the package lookup fails, the stack trace is printed and the version text keeps
            // its layout value.
            tv.text = String.format(formatter, packageManager.getPackageInfo(packageName, 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after state restore so the drawer indicator matches whether the drawer was left
        // open.
        mActionBarDrawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mActionBarDrawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger.debug(MainActivity::class.java.simpleName, item.menuInfo?.toString())
        // The toggle consumes the home button press to open or close the drawer; other items go to
        // the superclass.
        return if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)

    }

    override fun onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onQueueUpdated() {
        // The ask flag is cleared before the dialog appears, so the question is shown at most
        // once; on that update the tab switches only if OK is tapped.
        if (AppPrefs.isSearchAskFirstMoveFocus) {
            AppPrefs.isSearchAskFirstMoveFocus = false
            AlertDialog.Builder(this@MainActivity)
                    .setMessage(R.string.ask_move_focus_to_download_request)
                    .setNegativeButton(R.string.no, DismissClickListener)
                    .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, which: Int) {
                            di?.dismiss()
                            // OK stores the choice so later updates switch tabs without asking,
                            // while the negative button clears it through DismissClickListener.
                            AppPrefs.isSearchMoveFocus = true
                            showDownloadTab()
                        }
                    })
                    .create().show()
        } else if (AppPrefs.isSearchMoveFocus) {
            showDownloadTab()
        }
    }

    private fun showDownloadTab() {
        // Returns without changing pages when the adapter's item at that index is not a
        // DownloadTabFragment.
        val downloadTabFragment = mTabAdapter.getItem(DOWNLOAD_TAB_INDEX) as? DownloadTabFragment ?: return
        mViewPager.setCurrentItem(DOWNLOAD_TAB_INDEX, true)
        downloadTabFragment.scrollToLastItem()
    }

    /**
     * Public so other callers can pass their own callback; the request code 100 is passed through
     * to the handler with both storage permissions.
     */
    fun requestStoragePermissions(callback: PermissionHandler.PermissionCallback?) {
        mOnRequestPermissionsResultsHandler.requestPermissions(this
                , arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                , 100, callback)
    }


    companion object {
        /**
         * These indices must match the page order of MainTabAdapter, since both the tab icons and
         * the titles depend on them.
         */
        private const val SEARCH_TAB_INDEX = 0
        private const val DOWNLOAD_TAB_INDEX = SEARCH_TAB_INDEX + 1
        private const val CONTENTS_TAB_INDEX = DOWNLOAD_TAB_INDEX + 1
    }

    /**
     * The lookup runs once, on first access, and its result is kept, so these views must not be
     * read before setContentView.
     */
    private val mDrawerLayout: DrawerLayout by lazy {
        findViewById<DrawerLayout>(R.id.root_drawer_layout)
    }
    private val mDrawer: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.left_drawer)
    }
    private val mToolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }
    private val mTabAdapter: MainTabAdapter by lazy {
        MainTabAdapter(this, supportFragmentManager)
    }

    private val mTabLayout: TabLayout by lazy {
        findViewById<TabLayout>(R.id.tab_layout)
    }
    private val mViewPager: ViewPager by lazy {
        findViewById<ViewPager>(R.id.viewpager)
    }
    private val mBanner: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.ad_banner)
    }

    /**
     * A single instance both issues permission requests and receives their results from
     * onRequestPermissionsResult.
     */
    private val mOnRequestPermissionsResultsHandler by lazy {
        PermissionHandler(this)
    }
}
