package com.dormelor.pfdl

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standins.StandIns
import java.io.File

/**
 * The app's start, as its users start it, in Robolectric (its host here): brings up the server
 * stand-ins, starts MainApplication and the launcher MainActivity from the manifest, lets the main
 * looper run, prints what the screen shows and saves a picture of it to target/main-screen.png.
 * An example, not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        private lateinit var standIns: StandIns

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            standIns = StandIns.start()
        }
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = activity.findViewById<FrameLayout>(R.id.ad_banner)
        val end = System.currentTimeMillis() + 10_000
        while ((banner.childCount == 0 || standIns.seen().none { it.url.contains("install_log") })
            && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        println("Title: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        println("Tabs: " + (0 until tabs.tabCount).joinToString { tabs.getTabAt(it)!!.text.toString() })
        println("Banner shown: " + (banner.childCount > 0))
        standIns.seen().forEach { println("Stand-ins received: $it") }

        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/main-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/main-screen.png")
    }
}
