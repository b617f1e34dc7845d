package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * One shelf row of finished goods per name and size ("" = no size). A negative [qty] is a
 * shortage; [totalValue] is the cost of what is on the shelf and [avgCost] the cost of one piece.
 */
@Entity(
    tableName = "finished_stock",
    indices = [Index(value = ["name", "size"], unique = true)],
)
data class FinishedStock(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val size: String = "",
    val qty: Int,
    val totalValue: Long,
    val avgCost: Long,
    val photoFile: String = "",
    val updatedAt: Long = nowMillis(),
)
