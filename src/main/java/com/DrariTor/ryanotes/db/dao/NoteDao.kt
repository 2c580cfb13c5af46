/*
 * Room queries for the note table: reading all notes, by a list of ids, by title pattern or by id,
 * deleting by id, and suspending insert and update.
 */
package com.DrariTor.ryanotes.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.DrariTor.ryanotes.db.entity.Note

@Dao
interface NoteDao {
    @Query("SELECT * FROM note")
    fun getAll():List<Note>

    @Query("SELECT * FROM note WHERE id IN (:userIds)")
    fun loadAllByIds(userIds: IntArray): List<Note>

    @Query(
        "SELECT * FROM note WHERE title LIKE :key LIMIT 1"
    )
    /**
     * key is used as a LIKE pattern, so callers add any % wildcards; only the first match is
     * returned.
     */
    fun findByName(key:String)  : Note


    @Query(
        "SELECT * FROM note WHERE id LIKE :id LIMIT 1"
    )
    fun findById(id:Int)  : Note

    @Query("DELETE FROM note WHERE id = :id")
    fun delete(id:Int)  : Int

    @Insert
    suspend fun insertAll(vararg notes: Note)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateNote(vararg note: Note)

}
