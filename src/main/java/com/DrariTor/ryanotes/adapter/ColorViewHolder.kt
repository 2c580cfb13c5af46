/*
 * Colors one picker row with its string and reports taps to the hosting AddNewNote screen.
 */
package com.DrariTor.ryanotes.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.DrariTor.ryanotes.note.AddNewNote

class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setData(
        color: String,
        position: Int,
        context: Context,
    ) {
        // mutate() gives this row its own drawable, so setting its color does not change other
        // rows that share the background.
        val gradientDrawable = itemView.background.mutate() as GradientDrawable
        gradientDrawable.setColor(Color.parseColor(color))
        itemView.setOnClickListener {
            val activity = context as AddNewNote;
            activity.onColorCodeSelectedListener(color, itemView)
        }
    }
}
