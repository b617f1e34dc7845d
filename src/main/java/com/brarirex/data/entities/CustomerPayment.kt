/*
 * Room entity recording one payment against an order, indexed on orderId so an order's payments
 * can be gathered; source is stored as free text.
 */
package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis

@Entity(
    tableName = "customer_payments",
    indices = [Index("orderId")],
)
data class CustomerPayment(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val orderId: String,
    val customerName: String = "",
    val amount: Long,
    val source: String,
    val note: String = "",
    val createdAt: Long = nowMillis(),
)
