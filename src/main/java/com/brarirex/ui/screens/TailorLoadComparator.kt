package com.brarirex.ui.screens

import com.brarirex.work.DeliveryForecast

// Orders tailor entries by pending days of work; tailors without a known load go last.
class TailorLoadComparator(
    private val loads: Map<String, DeliveryForecast.TailorLoad>,
) : Comparator<String> {
    override fun compare(left: String, right: String): Int {
        // Missing loads become Double.MAX_VALUE, so 2.5 days sorts before unknown, and unknowns
        // tie.
        val leftDays = loads[left]?.daysOfWork ?: Double.MAX_VALUE
        val rightDays = loads[right]?.daysOfWork ?: Double.MAX_VALUE
        return compareValues(leftDays, rightDays)
    }
}
