package com.brarirex.work

import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SewingAssignment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

internal const val DAY = 24L * 60 * 60 * 1000
internal const val NOW = 1_000 * DAY

/** 29 + 1 pieces sewn by one tailor within the last 30 days: a pace of one a day. */
internal val paced = listOf(
    SewingAssignment(orderCode = "X", tailorLabel = "[1] علی", qty = 29, unitWage = 10, status = "DONE", doneQty = 29, doneAt = NOW - DAY),
    SewingAssignment(orderCode = "A", tailorLabel = "[1] علی", qty = 4, unitWage = 10, doneQty = 1, doneAt = NOW),
)

internal fun order(code: String, qty: Int, due: Long, status: String = "CUT_DONE") =
    Order(orderCode = code, customerName = "مشتری", qty = qty, status = status, dueDate = due)

class DeliveryForecastTest {
    @Test fun lateness() {
        val orders = listOf(
            order("X", 29, NOW - 40 * DAY, "STORED"),
            order("A", 6, NOW + 10 * DAY), // 1 of 6 sewn
            order("B", 10, NOW + 7 * DAY),
            order("C", 2, 0),
        )
        val f = DeliveryForecast.of(orders, paced, NOW)
        // B (10) is ready at day 10, three days late; A (5 left) at day 15, five days late.
        assertEquals(listOf("A" to 5, "B" to 3), f.atRisk.map { it.order.orderCode to it.lateDays })
        assertEquals(NOW + 15 * DAY, f.atRisk[0].readyAt)
        val t = f.tailors.single()
        assertEquals(3, t.inHand)
        assertEquals(3.0, t.daysOfWork!!, 1e-9)

        assertFalse(DeliveryForecast.of(orders, emptyList(), NOW).hasData)
    }
}
