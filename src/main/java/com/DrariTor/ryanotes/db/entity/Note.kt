/*
 * One Room row of the note table; every text column may be null.
 */
package com.DrariTor.ryanotes.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Note(
    @ColumnInfo(name = "title") val title: String?,
    @ColumnInfo(name = "description") val description: String?,
    @ColumnInfo(name = "color") val color: String?,
    @ColumnInfo(name = "updatedAt") val updatedAt: String?){

    /**
     * Left at 0, Room generates a new id on insert.
     */
    @PrimaryKey(autoGenerate = true) var id: Int = 0
}
