package com.brarirex.data.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Where a work line came from: the work-cost catalogue or typed in by hand. */
enum class WorkItemSource { CATALOG, MANUAL_ADDITION }

/**
 * A priced work line of an order ([title], [price] in Afghani). The estimate columns
 * (itemName … isActive) are the line-by-line snapshot that OrderWorkItemsCard shows.
 */
@Entity(
    tableName = "order_work_items",
    indices = [Index("orderId")],
)
data class OrderWorkItem(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val orderId: String,
    val title: String,
    val price: Long,
    val itemName: String = "",
    val displayOrder: Int = 0,
    val calculatedAmount: Double = 0.0,
    val quantity: Double = 0.0,
    val unit: String = "",
    val rate: Double = 0.0,
    val notes: String = "",
    val source: WorkItemSource = WorkItemSource.CATALOG,
    val isActive: Boolean = true,
)
