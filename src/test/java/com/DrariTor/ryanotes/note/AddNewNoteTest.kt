/*
 * Robolectric tests for the note editor, AddNewNote, opened the way the note list opens it. The
 * list's new-note button or a card click starts it, and the editor is built from the intent that
 * was captured. Each test types, picks colours or menu items, or closes the editor, then checks
 * the toast and the stored rows. close waits on the main looper until the editor is finishing,
 * because saving and loading run in the background. The static InterstitialAd.serveForTests flag
 * decides whether the ad shown after saving is loaded, and it is reset after each test.
 */
package com.DrariTor.ryanotes.note

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.DrariTor.ryanotes.MainActivity
import com.DrariTor.ryanotes.R
import com.DrariTor.ryanotes.clickText
import com.DrariTor.ryanotes.dao
import com.DrariTor.ryanotes.db.entity.Note
import com.DrariTor.ryanotes.touch
import com.DrariTor.ryanotes.utils.AppColors
import com.DrariTor.ryanotes.waitUntil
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddNewNoteTest {
    /**
     * Inserted in this order, so position 0 is Shopping and 1 is Work, both on the list and in
     * open's wait.
     */
    private val stored = listOf(
        Note("Shopping", "milk", AppColors.ONE, "10:00 AM 01/2/2020"),
        Note("Work", "call Ann", AppColors.SIX, "11:30 AM 01/2/2020"))

    @After
    fun stopServingAds() {
        InterstitialAd.serveForTests = false
    }

    // Opens the editor the way the note list does: its new-note button, or the card at position.
    private fun open(position: Int? = null): AddNewNote {
        // Started fresh each time, so the list reflects the rows stored so far.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (position == null) {
            main.findViewById<View>(R.id.btnNewNote).performClick()
        } else {
            main.findViewById<RecyclerView>(R.id.noteRecyclerView).getChildAt(position).performClick()
        }
        // Built from MainActivity's own started intent, so it carries the "id" extra exactly as
        // the app passes it.
        val editor = Robolectric.buildActivity(AddNewNote::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // A stored note loads in the background, so the test waits until its title shows in the
        // field. A new note needs no wait.
        if (position != null) waitUntil { title(editor).text.toString() == stored[position].title }
        return editor
    }

    private fun title(editor: AddNewNote) = editor.findViewById<EditText>(R.id.newNoteTitleET)
    private fun description(editor: AddNewNote) = editor.findViewById<EditText>(R.id.newNoteDescET)
    private fun background(editor: AddNewNote) =
        (editor.findViewById<View>(R.id.noteBackground).background as ColorDrawable).color

    /**
     * Runs the closing action, waits until the editor finishes, and returns the latest toast. A
     * toast from an earlier action would be returned if this one showed none.
     */
    private fun close(editor: AddNewNote, how: () -> Unit): String {
        how()
        waitUntil { editor.isFinishing }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Each row as id, title, description, colour and time, so whole rows can be compared before
     * and after.
     */
    private fun notes() = dao { getAll() }.map { listOf(it.id, it.title, it.description, it.color, it.updatedAt) }

    private fun storeTwo() = dao { insertAll(*stored.toTypedArray()) }

    /**
     * The cast is to the androidx AlertDialog, which is not an android.app.AlertDialog, so the
     * dialog is fetched through ShadowDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun pickFromMenu(editor: AddNewNote, item: Int) {
        clickText(editor.window.decorView, "Menu")
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
    }

    @Test
    fun typedNewNoteIsAddedWithDefaultColourAndTime() {
        val editor = open()
        // A touch on the field comes before typing, as a user's would.
        touch(title(editor))
        title(editor).setText("Shopping")
        description(editor).setText("milk")
        // A second quick tap, before the first insert is done, must not store the note again.
        assertEquals("Added", close(editor) { repeat(2) { clickText(editor.window.decorView, "Save") } })
        val note = dao { getAll() }.single()
        // A new note with no colour picked gets AppColors.EIGHT.
        assertEquals(listOf("Shopping", "milk", AppColors.EIGHT), listOf(note.title, note.description, note.color))
        // A two-digit hour and minute, AM or PM, then three date fields separated by slashes.
        assertTrue(note.updatedAt!!.matches(Regex("\\d\\d:\\d\\d [AP]M \\d\\d/\\d{1,2}/\\d{4}")))
    }

    @Test
    fun emptyOrUntouchedNewNoteIsNotStored() {
        val untouched = open()
        assertEquals("Not Saved", close(untouched) { untouched.onBackPressed() })
        val emptied = open()
        // Touched but left empty, the note is still not stored.
        touch(description(emptied))
        assertEquals("Not Saved", close(emptied) { emptied.onBackPressed() })
        assertTrue(notes().isEmpty())
    }

    @Test
    fun storedNoteLoadsAndEditUpdatesItsRowWithNewTime() {
        storeTwo()
        val before = notes()
        val editor = open(1)
        assertEquals("call Ann", description(editor).text.toString())
        // The editor background takes the stored note's colour.
        assertEquals(Color.parseColor(AppColors.SIX), background(editor))
        touch(title(editor))
        title(editor).setText("Work today")
        assertEquals("Updated", close(editor) { clickText(editor.window.decorView, "Close") })
        val after = notes()
        // The other row stays as it was. The edited row keeps its id, untouched description and
        // colour.
        assertEquals(before[0], after[0])
        assertEquals(listOf(before[1][0], "Work today", "call Ann", AppColors.SIX), after[1].take(4))
        // The stored times are from 2020, so any newly written time must differ.
        assertFalse(after[1][4] == before[1][4])
    }

    @Test
    fun untouchedStoredNoteIsNotRewritten() {
        storeTwo()
        val before = notes()
        val editor = open(0)
        assertEquals("No changes Made", close(editor) { editor.onBackPressed() })
        // Every field, the time included, is unchanged.
        assertEquals(before, notes())
    }

    @Test
    fun clearedStoredNoteIsOfferedForDeletion() {
        storeTwo()
        val before = notes()
        // Negative runs first and keeps the note, so the positive round still finds Shopping at
        // position 0 and deletes it.
        for (choice in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            val editor = open(0)
            touch(title(editor))
            title(editor).setText("")
            description(editor).setText("")
            editor.onBackPressed()
            val dialog = latestDialog()
            assertEquals("Empty note Cannot be saved. Delete it?",
                dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // Both buttons finish the editor, each with its own toast.
            val toast = close(editor) { dialog.getButton(choice).performClick() }
            if (choice == AlertDialog.BUTTON_NEGATIVE) {
                assertEquals("No Changes Made", toast)
                assertEquals(before, notes())
            } else {
                assertEquals("Note Deleted", toast)
                assertEquals(before.drop(1), notes())
            }
        }
    }

    @Test
    fun coloursListedAndOnlyANewColourMarksTheNoteEdited() {
        storeTwo()
        // The swatch list starts with the default colour, EIGHT, then ONE to SEVEN.
        val colours = listOf(AppColors.EIGHT, AppColors.ONE, AppColors.TWO, AppColors.THREE,
            AppColors.FOUR, AppColors.FIVE, AppColors.SIX, AppColors.SEVEN)
        val same = open(1)
        val swatches = same.findViewById<RecyclerView>(R.id.colorRecyclerview)
        assertEquals(colours.map { Color.parseColor(it) }, (0 until swatches.childCount).map {
            (swatches.getChildAt(it).background as GradientDrawable).color!!.defaultColor
        })
        // Child 6 is SIX, the note's current colour, so picking it counts as no edit.
        swatches.getChildAt(6).performClick()
        assertEquals("No changes Made", close(same) { same.onBackPressed() })

        val other = open(1)
        // Child 2 is TWO, which differs from SIX and so marks the note edited.
        other.findViewById<RecyclerView>(R.id.colorRecyclerview).getChildAt(2).performClick()
        assertEquals(Color.parseColor(AppColors.TWO), background(other))
        assertEquals("Updated", close(other) { other.onBackPressed() })
        assertEquals(AppColors.TWO, dao { findByName("Work") }.color)
    }

    @Test
    fun noteMenuCopiesAndDeletesAfterAsking() {
        storeTwo()
        val editor = open(1)
        pickFromMenu(editor, R.id.copy)
        assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast())
        val clipboard = editor.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy puts the title and the description on separate lines.
        assertEquals("Work\ncall Ann", clipboard.primaryClip!!.getItemAt(0).text)

        pickFromMenu(editor, R.id.delete)
        val ask = latestDialog()
        assertEquals("Do you really want to delete the note?",
            ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Cancelling leaves the editor open and both notes stored.
        assertFalse(editor.isFinishing)
        assertEquals(2, notes().size)

        pickFromMenu(editor, R.id.delete)
        assertEquals("Note Deleted", close(editor) { latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() })
        assertEquals(listOf("Shopping"), dao { getAll() }.map { it.title })
    }

    @Test
    fun newNoteMenuOnlyShares() {
        val editor = open()
        clickText(editor.window.decorView, "Menu")
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // The note menu of a new note holds only the share item.
        assertEquals(listOf(R.id.share_app), (0 until menu.size()).map { menu.getItem(it).itemId })
        menu.performIdentifierAction(R.id.share_app, 0)
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals("Share Using", chooser.getCharSequenceExtra(android.content.Intent.EXTRA_TITLE))
    }

    @Test
    fun bannerShownAndLoadedSaveAdShownAfterAdding() {
        // Set before the editor opens, so its ad is loaded by the time the note is saved.
        InterstitialAd.serveForTests = true
        val editor = open()
        assertTrue(editor.findViewById<RelativeLayout>(R.id.note_banner_container).getChildAt(0) is AdView)
        touch(title(editor))
        title(editor).setText("Shopping")
        assertEquals("Added", close(editor) { editor.onBackPressed() })
        // One log entry means the ad was shown once, after the note was added.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size)
    }
}
