package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

/**
 * A sale of finished pieces. [total] is after discount and [cost] is what the pieces cost the
 * shop; returns raise [returnedQty] and [returnedAmount]. The net figures have no backing field.
 */
@Entity(
    tableName = "finished_sales",
    indices = [Index("productName"), Index("createdAt")],
)
data class FinishedSale(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val code: String,
    val productName: String,
    val size: String = "",
    val qty: Int,
    val unitPrice: Long,
    val total: Long,
    val cost: Long,
    val returnedQty: Int = 0,
    val returnedAmount: Long = 0,
    val customerName: String = "",
    val createdAt: Long = nowMillis(),
) {
    val returnableQty: Int get() = qty - returnedQty

    val netTotal: Long get() = total - returnedAmount

    /** The cost of the pieces kept by the buyer: cost 900 for 3 with 1 returned gives 600. */
    val netCost: Long get() = if (qty > 0) cost * (qty - returnedQty) / qty else 0
}
