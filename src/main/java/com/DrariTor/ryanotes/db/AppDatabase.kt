/*
 * Room database with one note table at schema version 2, reached through NoteDao.
 */
package com.DrariTor.ryanotes.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.DrariTor.ryanotes.db.dao.NoteDao
import com.DrariTor.ryanotes.db.entity.Note

@Database(entities = [Note::class], version = 2)
abstract class AppDatabase : RoomDatabase() {
    abstract fun note(): NoteDao
}
