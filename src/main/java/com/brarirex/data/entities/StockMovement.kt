package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * A change of one material's stock: a negative [delta] is a draw. [reason] says why
 * ("اصلاح" marks a correction after a count).
 */
@Entity(
    tableName = "stock_movements",
    indices = [Index("createdAt")],
)
data class StockMovement(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val unit: String,
    val delta: Double,
    val reason: String = "",
    val createdAt: Long = nowMillis(),
)
