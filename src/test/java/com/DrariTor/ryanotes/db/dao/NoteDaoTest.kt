/*
 * Tests the note DAO against a Robolectric database. Three notes are inserted, then read in
 * several ways, then one is updated and one deleted. Each call goes through dao, which runs off
 * the main thread.
 */
package com.DrariTor.ryanotes.db.dao

import com.DrariTor.ryanotes.dao
import com.DrariTor.ryanotes.db.entity.Note
import com.DrariTor.ryanotes.utils.AppColors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoteDaoTest {

    private fun titles(notes: List<Note>) = notes.map { it.title }

    @Test
    fun queriesReadChangeAndDeleteNotes() {
        dao {
            insertAll(Note("Alpha", "a", AppColors.ONE, "t1"), Note("Beta", "b", AppColors.TWO, "t2"),
                Note("Gamma", "c", AppColors.THREE, "t3"))
        }
        val all = dao { getAll() }
        assertEquals(listOf("Alpha", "Beta", "Gamma"), titles(all))
        // Only the rows whose ids are listed come back: Alpha and Gamma, in stored order.
        assertEquals(listOf("Alpha", "Gamma"), titles(dao { loadAllByIds(intArrayOf(all[0].id, all[2].id)) }))
        // "Be%" finds Beta, so findByName matches a LIKE pattern and not only an exact title.
        assertEquals("Beta", dao { findByName("Be%") }.title)
        assertEquals("Gamma", dao { findById(all[2].id) }.title)

        // Setting the stored id on a new Note makes the update replace that row.
        val changed = Note("Beta 2", "b2", AppColors.FOUR, "t4").apply { id = all[1].id }
        dao { updateNote(changed) }
        val found = dao { findById(all[1].id) }
        assertEquals(listOf(changed.id, "Beta 2", "b2", AppColors.FOUR, "t4"),
            listOf(found.id, found.title, found.description, found.color, found.updatedAt))
        // delete returns the number of rows removed: 1 the first time, 0 once the id is gone.
        assertEquals(1, dao { delete(all[0].id) })
        assertEquals(0, dao { delete(all[0].id) })
        assertEquals(listOf("Beta 2", "Gamma"), titles(dao { getAll() }))
    }
}
