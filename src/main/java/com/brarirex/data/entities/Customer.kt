package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * A customer; names are unique. Phone and address stay null when never given.
 */
@Entity(
    tableName = "customers",
    indices = [Index(value = ["name"], unique = true)],
)
data class Customer(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val phone: String? = null,
    val address: String? = null,
    val createdAt: Long = nowMillis(),
)
