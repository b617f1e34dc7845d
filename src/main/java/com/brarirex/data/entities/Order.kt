package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brarirex.util.nowMillis
import com.brarirex.util.randomUuid
import kotlin.uuid.Uuid

/**
 * A production order. [status] walks the stages of OrderPipeline; [stageChangedAt] is 0 until
 * the first stage change, and [dueDate] 0 means no due date. Money is in Afghani.
 * [itemType] and [totalAmount] are the estimate header that OrderWorkItemsCard shows.
 */
@Entity(
    tableName = "orders",
    indices = [Index("orderCode"), Index("status")],
)
data class Order(
    @PrimaryKey val id: Uuid = randomUuid(),
    val orderCode: String,
    val customerName: String,
    val customerPhone: String = "",
    val designTitle: String = "",
    val size: String = "",
    val qty: Int,
    val status: String = "NEW",
    val dueDate: Long = 0,
    val agreedPrice: Long = 0,
    val fabricPrice: Long = 0,
    val workCost: Long = 0,
    val sewingCost: Long = 0,
    val itemType: String = "",
    val totalAmount: Double = 0.0,
    val stageChangedAt: Long = 0,
    val createdAt: Long = nowMillis(),
)
