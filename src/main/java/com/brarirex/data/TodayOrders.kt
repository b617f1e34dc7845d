package com.brarirex.data

import com.brarirex.data.entities.Order

/** Today's orders for the owner's digest. */
object TodayOrders {
    /** Order statuses that count as still in work. */
    private val OPEN = setOf("IN_STOCK", "CUTTING", "CUT_DONE", "SEWING", "REVIEW")

    /**
     * Open orders due in [dayStart, dayEnd) and those due before the day (late, oldest due first;
     * a due date of 0 means none), and how many orders were created in the day.
     */
    fun select(orders: List<Order>, dayStart: Long, dayEnd: Long): HubDigest.Today {
        val open = orders.filter { it.status in OPEN }
        return HubDigest.Today(
            dueToday = open.filter { it.dueDate in dayStart until dayEnd }.sortedBy { it.dueDate }.map(::row),
            late = open.filter { it.dueDate in 1 until dayStart }.sortedBy { it.dueDate }.map(::row),
            createdToday = orders.count { it.createdAt in dayStart until dayEnd },
        )
    }

    private fun row(o: Order) = HubDigest.OrderRow(o.id.toString(), o.orderCode, o.designTitle, o.customerName, o.dueDate)
}
