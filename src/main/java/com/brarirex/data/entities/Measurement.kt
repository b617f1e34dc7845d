package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * One measurement taken for an order, keyed by its order code (the sewing hand-out reads them
 * per order).
 */
@Entity(
    tableName = "measurements",
    indices = [Index("orderCode")],
)
data class Measurement(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val orderCode: String,
    val label: String,
    val value: String,
    val updatedAt: Long = nowMillis(),
)
