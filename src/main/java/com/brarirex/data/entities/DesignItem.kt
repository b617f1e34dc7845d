package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A catalogue design; titles are unique. [code] is the short design code printed beside order
 * codes, [category] the shelf folder ("" = none).
 */
@Entity(
    tableName = "designs",
    indices = [Index(value = ["title"], unique = true)],
)
data class DesignItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val code: String = "",
    val category: String = "",
)
