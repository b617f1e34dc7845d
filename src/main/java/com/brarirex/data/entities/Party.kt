package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * One name may repeat under different types, but the unique index rejects a second identical
 * type-and-name pair.
 */
@Entity(
    tableName = "parties",
    indices = [Index(value = ["type", "name"], unique = true)],
)
data class Party(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,
    val type: String,
    val phone: String = "",
    val note: String = "",
    val createdAt: Long = nowMillis(),
)
