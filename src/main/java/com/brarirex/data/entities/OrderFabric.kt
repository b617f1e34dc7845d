package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Material drawn for an order: [amount] in [unit], [total] its cost in Afghani.
 */
@Entity(
    tableName = "order_fabrics",
    indices = [Index("orderId")],
)
data class OrderFabric(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val orderId: String,
    val name: String,
    val unit: String,
    val amount: Double,
    val total: Long,
)
