/*
 * Robolectric tests that start MainActivity, drive it through clicks, menu actions, lifecycle
 * steps and the back key, and check what it shows and which intents it starts. Notes are put in
 * the database through dao before the activity starts, so its first load sees them. Started
 * intents are read from the activity's shadow and flattened by describe into one pipe-separated
 * string, so a whole intent, including one wrapped in a chooser, is compared in one assertion. The
 * static InterstitialAd.serveForTests flag decides whether an interstitial is loaded, and it is
 * reset after every test.
 */
package com.DrariTor.ryanotes

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.DrariTor.ryanotes.db.entity.Note
import com.DrariTor.ryanotes.note.AddNewNote
import com.DrariTor.ryanotes.utils.AppColors
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun stopServingAds() {
        // The flag lives in a companion object and outlives the test, so a test that leaves it set
        // would make later back presses show an interstitial.
        InterstitialAd.serveForTests = false
    }

    /**
     * setup() runs the activity through create, start, postCreate, resume and visible, so its
     * views exist before the test reads them.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * The four trailing nulls appear because a VIEW intent has no title and no wrapped intent, and
     * joinToString writes each missing value as "null".
     */
    private fun rateIntent() = "android.intent.action.VIEW|market://details?id=com.DrariTor.ryanotes|null|null|null|null"

    // What a started intent does, with the intent a chooser wraps.
    private fun describe(intent: Intent): String {
        // For an intent that is not a chooser there is no EXTRA_INTENT, so inner is null and its
        // three fields come out as "null".
        val inner = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        return listOf(intent.action, intent.dataString, intent.getCharSequenceExtra(Intent.EXTRA_TITLE),
            inner?.action, inner?.type, inner?.getStringExtra(Intent.EXTRA_TEXT)).joinToString("|")
    }

    @Test
    fun listsEveryStoredNoteAndReloadsOnStart() {
        dao {
            insertAll(Note("Shopping", "milk", AppColors.ONE, "10:00 AM 01/2/2026"),
                Note("Work", "call", AppColors.SIX, "11:30 AM 01/2/2026"))
        }
        val controller = start()
        val main = controller.get()
        val list = main.findViewById<RecyclerView>(R.id.noteRecyclerView)
        assertEquals(View.GONE, main.findViewById<View>(R.id.noNotesLayout).visibility)
        // Two columns: the two notes sit side by side as the two cards read below.
        assertEquals(2, (list.layoutManager as StaggeredGridLayoutManager).spanCount)
        // Each card gives its title, description and time texts, then its background colour as an
        // int, to be compared with the parsed AppColors string.
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.map { card ->
            listOf(R.id.title, R.id.description, R.id.updatedAt)
                .joinToString("|") { card.findViewById<TextView>(it).text } +
                    "|" + (card.background as GradientDrawable).color!!.defaultColor
        }
        // Cards come in insertion order, with each note's own colour.
        assertEquals(listOf("Shopping|milk|10:00 AM 01/2/2026|${Color.parseColor(AppColors.ONE)}",
            "Work|call|11:30 AM 01/2/2026|${Color.parseColor(AppColors.SIX)}"), shown)

        // This note is written behind the running activity's back, so only the lifecycle steps
        // below can make the list see it.
        dao { insertAll(Note("Later", "", AppColors.TWO, "12:00 PM 01/2/2026")) }
        // The activity goes through pause, stop, restart, start and resume. Idling the main looper
        // then delivers any reload posted from background work before the adapter is counted.
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun cardOpensItsNoteAndNewNoteButtonOpensEmptyEditor() {
        dao { insertAll(Note("First", "", AppColors.ONE, ""), Note("Second", "", AppColors.TWO, "")) }
        val main = start().get()
        val list = main.findViewById<RecyclerView>(R.id.noteRecyclerView)
        // Child 1 is the second stored note, "Second".
        list.getChildAt(1).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(AddNewNote::class.java.name, open.component!!.className)
        // The editor gets the stored row's id as the int extra "id". getIntExtra falls back to 0
        // if the extra is missing.
        assertEquals(dao { findByName("Second") }.id, open.getIntExtra("id", 0))

        main.findViewById<View>(R.id.btnNewNote).performClick()
        val new = shadowOf(main).nextStartedActivity
        assertEquals(AddNewNote::class.java.name, new.component!!.className)
        // A new note is opened with no "id" extra at all.
        assertFalse(new.hasExtra("id"))
    }

    @Test
    fun menuItemsAndTheirViewsRateShareAndShowMoreApps() {
        val main = start().get()
        val screen = main.window.decorView
        // The popup is opened by clicking whatever view shows the word "Menu".
        clickText(screen, "Menu")
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val expected = mapOf(
            R.id.rate to ("Rate" to rateIntent()),
            R.id.share_this_app to ("Share" to "android.intent.action.CHOOSER|null|Share Using|" +
                    "android.intent.action.SEND|text/plain|${main.getString(R.string.share_text)} " +
                    "\nhttps://play.google.com/store/apps/details?id=com.DrariTor.ryanotes"),
            R.id.more to ("More" to "android.intent.action.VIEW|market://search?q=pub:" +
                    "${main.getString(R.string.pub_id)}|null|null|null|null"))
        // Each action is tried twice, first from the popup item and then from the on-screen view
        // labelled with the given word, and both must start the same intent.
        for ((item, viewAndIntent) in expected) {
            popup.menu.performIdentifierAction(item, 0)
            // nextStartedActivity removes the intent it returns, so the second call sees only the
            // intent from the click that follows.
            assertEquals(viewAndIntent.second, describe(shadowOf(main).nextStartedActivity))
            clickText(screen, viewAndIntent.first)
            assertEquals(viewAndIntent.second, describe(shadowOf(main).nextStartedActivity))
        }
    }

    @Test
    fun rateAndMoreAppsWithoutMarketAppSaySo() {
        // With checkActivities on, startActivity throws when nothing resolves the intent, and no
        // market app is installed here; the test expects a toast instead of a crash.
        shadowOf(app).checkActivities(true)
        val main = start().get()
        for (button in listOf("Rate", "More")) {
            // Cleared each round, so the toast read belongs to this button only.
            ShadowToast.reset()
            clickText(main.window.decorView, button)
            assertEquals("Impossible to find an application for the market", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun bannerIsAddedAndItsLoadErrorOnlyLogged() {
        val main = start().get()
        val container = main.findViewById<RelativeLayout>(R.id.ad_container_view)
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue(container.getChildAt(0) is AdView)
        // The banner's load always fails here, so exactly one ADS_BANNER entry is logged, and it
        // starts with "error ".
        assertTrue(ShadowLog.getLogsForTag("ADS_BANNER").single().msg.startsWith("error "))
    }

    @Test
    fun backWithoutAdOpensExitDialogWhoseButtonsRateAndExit() {
        val main = start().get()
        main.onBackPressed()
        // Ads are not served, so no interstitial is shown and nothing is logged under the
        // InterstitialAd tag.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<RelativeLayout>(R.id.banner_container).getChildAt(0) is AdView)

        dialog.findViewById<View>(R.id.btn_rateus).performClick()
        assertEquals(rateIntent(), describe(shadowOf(main).nextStartedActivity))
        // Rate only starts the market intent and leaves the activity open. Exit then finishes it.
        assertFalse(main.isFinishing)
        dialog.findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun backWithLoadedAdShowsItAndItsDismissalOpensExitDialog() {
        // Set before the activity starts, so the interstitial it loads during startup is already
        // loaded when back is pressed.
        InterstitialAd.serveForTests = true
        val main = start().get()
        main.onBackPressed()
        // One log entry means the ad was shown once. Its immediate dismissal must still lead to
        // the exit dialog.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
