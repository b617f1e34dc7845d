package com.brarirex.work

import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.work.DeliveryForecast.DAY

/**
 * Room for new work in each of the next [WEEKS] weeks: the week's capacity at the pace of the
 * last [DeliveryForecast.WINDOW_DAYS] days, less the open pieces due that week. Pieces past due
 * and undated pieces fall in no week and are counted apart.
 */
object WorkshopLoad {

    const val WEEKS = 4

    /** Week [startMs, startMs + 7 days): [capacity] pieces, [due] already promised, [free] left. */
    data class Bucket(val startMs: Long, val capacity: Int, val due: Int, val free: Int)

    data class Result(
        val windowDays: Int,
        val windowPieces: Int,
        val piecesPerDay: Double,
        val buckets: List<Bucket>,
        val overduePieces: Int,
        val undatedPieces: Int,
    ) {
        /** The first week with room; null when the next [WEEKS] weeks are full. */
        val firstFree: Bucket? get() = buckets.firstOrNull { it.free > 0 }
    }

    fun of(orders: List<Order>, assignments: List<SewingAssignment>, now: Long): Result {
        val window = DeliveryForecast.WINDOW_DAYS
        val windowPieces = DeliveryForecast.finished(assignments, now).sumOf { it.second }
        val perDay = windowPieces.toDouble() / window
        val capacity = (perDay * 7).toInt()
        val open = DeliveryForecast.openPieces(orders, assignments)
        val buckets = (0 until WEEKS).map { w ->
            val start = now + w * 7 * DAY
            val due = open.filter { (o, _) -> o.dueDate >= start && o.dueDate < start + 7 * DAY }.sumOf { it.second }
            Bucket(start, capacity, due, (capacity - due).coerceAtLeast(0))
        }
        return Result(
            windowDays = window,
            windowPieces = windowPieces,
            piecesPerDay = perDay,
            buckets = buckets,
            overduePieces = open.filter { (o, _) -> o.dueDate in 1 until now }.sumOf { it.second },
            undatedPieces = open.filter { (o, _) -> o.dueDate == 0L }.sumOf { it.second },
        )
    }
}
