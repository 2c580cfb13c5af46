/*
 * Shows a list of color strings in a RecyclerView: each entry gets an inflated color_choose_item
 * row, which ColorViewHolder then paints and wires up.
 */
package com.DrariTor.ryanotes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.DrariTor.ryanotes.R

class ColorAdapter(ctx: Context, colors: ArrayList<String>) : RecyclerView.Adapter<ColorViewHolder>() {

    var colorList = colors
    /**
     * Handed to every bound row so that a tap can reach the screen that hosts the list.
     */
    var context = ctx

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.color_choose_item, parent, false)
        return ColorViewHolder(v)
    }

    override fun getItemCount(): Int {
        return colorList.size
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.setData(colorList[position], position, context)
    }

}
