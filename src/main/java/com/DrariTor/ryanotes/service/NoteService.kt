/*
 * Loads all notes from the Room database "note-database" by running the DAO query in an AsyncTask
 * and waiting for its result.
 */
package com.DrariTor.ryanotes.service

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import androidx.room.Room
import com.DrariTor.ryanotes.db.AppDatabase
import com.DrariTor.ryanotes.db.entity.Note

class NoteService(context: Context) {

    var appDatabase: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "note-database").build()

    @SuppressLint("StaticFieldLeak")
    private inner class GetNotesAsyncTask : AsyncTask<Void, Void, List<Note>>() {
        override fun doInBackground(vararg params: Void?): List<Note> {
            return appDatabase.note().getAll()
        }
    }

    fun getAllNotes() : List<Note> {
        // get() blocks the calling thread until doInBackground returns the list.
        return GetNotesAsyncTask().execute().get()
    }
}
