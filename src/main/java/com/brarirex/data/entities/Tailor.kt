package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A tailor, labelled "[code] name" on assignments and devices; codes are unique. */
@Entity(
    tableName = "tailors",
    indices = [Index(value = ["code"], unique = true)],
)
data class Tailor(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val code: String,
    val name: String,
)
