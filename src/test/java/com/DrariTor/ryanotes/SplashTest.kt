/*
 * Tests that launch the app as the launcher does. The launch intent must resolve to Splash, which
 * must finish itself and start MainActivity. MainActivity is then built from that exact intent.
 * Whether the entry interstitial loads is controlled by the static InterstitialAd.serveForTests
 * flag, and the log tags show which path was taken.
 */
package com.DrariTor.ryanotes

import android.view.View
import com.facebook.ads.InterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @After
    fun stopServingAds() {
        // The flag is static, so it must be turned off for the next test.
        InterstitialAd.serveForTests = false
    }

    // Starts the launcher activity as Android does and follows it to the note list.
    private fun launchAndFollow(): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        // Returns the intent for the manifest's launcher activity, so the test starts whatever the
        // manifest declares and not a chosen class.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(Splash::class.java, launch).setup().get()
        assertEquals(Splash::class.java.name, launch.component!!.className)
        // Splash has already finished itself during setup.
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun failedEntryAdOpensEmptyNoteList() {
        val main = launchAndFollow()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noNotesLayout).visibility)
        // With no ad served, the failed load logs exactly once under GGGG, and the list still
        // opens, empty.
        assertEquals(1, ShadowLog.getLogsForTag("GGGG").size)
    }

    @Test
    fun dismissedEntryAdOpensNoteList() {
        InterstitialAd.serveForTests = true
        launchAndFollow()
        // A loaded ad skips the GGGG error path and is shown once before the list opens.
        assertTrue(ShadowLog.getLogsForTag("GGGG").isEmpty())
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
    }
}
