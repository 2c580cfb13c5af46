/*
 * Helpers shared by the test classes: the application, a waiting loop that pumps the main looper
 * while background work finishes, database access off the main thread, and click or touch helpers
 * for views.
 */
package com.DrariTor.ryanotes

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.DrariTor.ryanotes.db.dao.NoteDao
import com.DrariTor.ryanotes.service.NoteService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until the app's background work has made the condition true. */
fun waitUntil(condition: () -> Boolean) {
    // Gives background work ten seconds before the check fails the test with "timed out".
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        // Runs the callbacks that background work has posted to the main looper, which is how
        // their results reach the views.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The tests run on the main thread, where Room refuses plain queries. */
fun <T> dao(block: suspend NoteDao.() -> T): T =
    runBlocking(Dispatchers.IO) { NoteService(app).appDatabase.note().block() }

/** Clicks the view that shows the given word, as a user would. */
fun clickText(root: View, text: String) {
    fun find(view: View): View? = when {
        view is TextView && view.text == text -> view
        // Searches depth first in child order, so the first matching view found is the one
        // clicked.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    // Throws if no view shows the text.
    find(root)!!.performClick()
}

fun touch(view: View) {
    // Only ACTION_DOWN is sent, with no ACTION_UP, so the view is pressed but not clicked.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
}
