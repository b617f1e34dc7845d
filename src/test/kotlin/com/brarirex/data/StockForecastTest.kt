/*
 * Checks StockForecast: daily use counted only within 30 days and per unit, the days left, urgency
 * and the below-minimum flag, and which items needsAttention returns, in order.
 */
package com.brarirex.data

import com.brarirex.data.StockForecast.Draw
import com.brarirex.data.StockForecast.Item
import org.junit.Assert.assertEquals
import org.junit.Test

class StockForecastTest {
    @Test fun daysLeftAndUrgency() {
        // Thirty days of one metre of cloth and one ring of thread a day. The two extra draws must
        // not count: one is outside the window and the other uses another unit.
        val draws = (0 until 30).flatMap { d -> listOf(Draw("پارچه", "متر", 1.0, d), Draw("نخ", "حلقه", 1.0, d)) } +
            Draw("پارچه", "متر", 100.0, 40) + // outside the 30-day window
            Draw("پارچه", "عدد", 100.0, 1)    // another unit
        val out = StockForecast.forecast(
            listOf(Item("پارچه", "متر", 10.5, 0.0), Item("نخ", "حلقه", 5.0, 0.0), Item("دکمه", "عدد", 2.0, 5.0)),
            draws,
        ).associateBy { it.name }

        assertEquals(1.0, out.getValue("پارچه").perDay, 1e-9)
        // 10.5 metres left at 1 a day gives 10 days.
        assertEquals(10, out.getValue("پارچه").daysLeft)
        assertEquals(false, out.getValue("پارچه").urgent)
        assertEquals(true, out.getValue("نخ").urgent)
        // Buttons are never drawn, so they have no days left. Yet 2 is below the minimum of 5.
        assertEquals(null, out.getValue("دکمه").daysLeft)
        assertEquals(true, out.getValue("دکمه").belowMin)
        assertEquals(listOf("نخ", "دکمه"), StockForecast.needsAttention(out.values.toList()).map { it.name })
    }
}
