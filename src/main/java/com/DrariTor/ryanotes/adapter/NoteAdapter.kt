/*
 * Shows a list of Note rows in a RecyclerView: each note gets an inflated note_item view, and
 * NoteViewHolder fills in its text and color and opens the note on tap.
 */
package com.DrariTor.ryanotes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.DrariTor.ryanotes.R
import com.DrariTor.ryanotes.db.entity.Note

class NoteAdapter(ctx: Context, notes: ArrayList<Note>) : RecyclerView.Adapter<NoteViewHolder>() {
    var notesList = notes
    var context = ctx

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.note_item, parent, false)
        return NoteViewHolder(v)
    }

    override fun getItemCount(): Int {
        // The row count follows notesList, which can be reassigned from outside.
        return notesList.size
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        holder.setData(notesList[position], position, context)
    }
}
