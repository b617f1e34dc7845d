package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A quality inspector, labelled "[code] name" like a tailor; codes are unique. */
@Entity(
    tableName = "inspectors",
    indices = [Index(value = ["code"], unique = true)],
)
data class Inspector(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val code: String,
    val name: String,
)
