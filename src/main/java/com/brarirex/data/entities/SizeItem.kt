/*
 * Room entity for catalogue sizes; the unique title index keeps a single row per title.
 */
package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A catalogue size; titles are unique. */
@Entity(
    tableName = "sizes",
    indices = [Index(value = ["title"], unique = true)],
)
data class SizeItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
)
