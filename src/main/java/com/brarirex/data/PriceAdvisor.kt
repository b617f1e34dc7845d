package com.brarirex.data

import com.brarirex.util.NameMatch

/**
 * What a piece usually sells for, against what it costs today: the median of the last
 * [SAMPLES] sales of the same name and size within [WINDOW_DAYS] days before `now`.
 */
object PriceAdvisor {

    const val SAMPLES = 10
    const val WINDOW_DAYS = 180

    private const val DAY = 24L * 60 * 60 * 1000

    /** Normalised name, plus the size when there is one. */
    fun key(name: String, size: String = ""): String {
        val s = NameMatch.normalize(size)
        return NameMatch.normalize(name) + if (s.isEmpty()) "" else "|$s"
    }

    /** One sale; [design] is a [key]. */
    data class Sold(val design: String, val revenuePerUnit: Long, val costPerUnit: Long, val at: Long)

    /** Middle value; the mean of the two middle ones for an even count; null when empty. */
    fun median(values: List<Long>): Long? {
        if (values.isEmpty()) return null
        val s = values.sorted()
        val mid = s.size / 2
        return if (s.size % 2 == 1) s[mid] else (s[mid - 1] + s[mid]) / 2
    }

    data class Advice(val usualPrice: Long?, val samples: Int, val usualBelowCost: Boolean, val suggested: Long)

    /** The sales history, the wanted margin in percent, and the time the advice is for. */
    data class Book(val sold: List<Sold>, val margin: Int, val now: Long) {
        fun advise(key: String, cost: Long): Advice {
            val prices = sold
                .filter { it.design == key && it.at <= now && it.at > now - WINDOW_DAYS * DAY }
                .sortedByDescending { it.at }
                .take(SAMPLES)
                .map { it.revenuePerUnit }
            val usual = median(prices)
            return Advice(
                usualPrice = usual,
                samples = prices.size,
                usualBelowCost = usual != null && usual < cost,
                suggested = cost * (100 + margin) / 100,
            )
        }
    }
}
