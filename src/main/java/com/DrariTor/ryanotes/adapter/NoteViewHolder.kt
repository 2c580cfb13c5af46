/*
 * Fills one note row with its title, description and update time, tints its background with the
 * note's color, and opens AddNewNote for that note when tapped.
 */
package com.DrariTor.ryanotes.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.DrariTor.ryanotes.R
import com.DrariTor.ryanotes.db.entity.Note
import com.DrariTor.ryanotes.note.AddNewNote

class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setData(note: Note, position: Int, context: Context) {
        itemView.findViewById<TextView>(R.id.title).text = note.title
        itemView.findViewById<TextView>(R.id.description).text = note.description
        itemView.findViewById<TextView>(R.id.updatedAt).text = note.updatedAt
        val drawable = itemView.background.mutate() as GradientDrawable
        // note.color must be a string that parseColor accepts, such as "#FFAA00"; otherwise
        // parsing throws.
        drawable.setColor(Color.parseColor(note.color))

        itemView.setOnClickListener {
            // The note's generated primary key is passed as the "id" extra of the Intent.
            context.startActivity(
                Intent(context, AddNewNote::class.java).putExtra(
                    "id",
                    note.id
                )
            )
        }
    }
}
