package com.brarirex.data

/**
 * How long each material lasts at the pace of the last [WINDOW_DAYS] days of draws.
 */
object StockForecast {

    const val WINDOW_DAYS = 30

    /** Days left at or under this are urgent. */
    const val URGENT_DAYS = 7

    /** [atDay]: how many days ago the draw was (0 = today). */
    data class Draw(val name: String, val unit: String, val qty: Double, val atDay: Int)
    data class Item(val name: String, val unit: String, val amount: Double, val minLevel: Double)
    data class Forecast(
        val name: String,
        val unit: String,
        val perDay: Double,
        val daysLeft: Int?,
        val belowMin: Boolean,
        val urgent: Boolean,
    )

    fun forecast(items: List<Item>, draws: List<Draw>): List<Forecast> {
        val used = draws.filter { it.atDay in 0 until WINDOW_DAYS }
            .groupBy { it.name to it.unit }
            .mapValues { (_, d) -> d.sumOf { it.qty } }
        return items.map { item ->
            val perDay = (used[item.name to item.unit] ?: 0.0) / WINDOW_DAYS
            val daysLeft = if (perDay > 0) (item.amount.coerceAtLeast(0.0) / perDay).toInt() else null
            Forecast(
                name = item.name,
                unit = item.unit,
                perDay = perDay,
                daysLeft = daysLeft,
                belowMin = item.minLevel > 0 && item.amount <= item.minLevel,
                urgent = daysLeft != null && daysLeft <= URGENT_DAYS,
            )
        }
    }

    /** Urgent or below minimum, soonest first (no known pace last). */
    fun needsAttention(list: List<Forecast>): List<Forecast> =
        list.filter { it.urgent || it.belowMin }.sortedWith(compareBy(nullsLast()) { it.daysLeft })
}
