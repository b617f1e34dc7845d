/*
 * Checks weekly free capacity at a pace of one piece a day. Dated orders take pieces from their
 * week's bucket, while overdue and undated orders are counted apart.
 */
package com.brarirex.work

import org.junit.Assert.assertEquals
import org.junit.Test

class WorkshopLoadTest {
    @Test fun freeCapacityPerWeek() {
        val orders = listOf(
            order("B", 5, NOW + 3 * DAY),
            order("D", 10, NOW + 9 * DAY),
            order("E", 4, NOW - DAY),
            order("F", 2, 0),
        )
        val r = WorkshopLoad.of(orders, paced, NOW)
        assertEquals(1.0, r.piecesPerDay, 1e-9)
        // The first week's 7 less order B's 5 pieces leaves 2.
        assertEquals(listOf(2, 0, 7, 7), r.buckets.map { it.free })
        assertEquals(NOW, r.firstFree?.startMs)
        assertEquals(4, r.overduePieces)
        assertEquals(2, r.undatedPieces)
    }
}
