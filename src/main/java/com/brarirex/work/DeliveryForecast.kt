package com.brarirex.work

import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SewingAssignment

/**
 * When the open work will be ready at this workshop's sewing pace of the last [WINDOW_DAYS]
 * days: open orders queue by due date (undated last), and each is ready once the pieces ahead of
 * it and its own are sewn. Also each tailor's pieces in hand against their own pace.
 */
object DeliveryForecast {

    const val WINDOW_DAYS = 30

    internal const val DAY = 24L * 60 * 60 * 1000

    /** Orders that still wait for sewing. */
    private val SEW_QUEUE = setOf("IN_STOCK", "NEW", "CUTTING", "CUT_DONE", "SEWING")

    data class AtRisk(val order: Order, val readyAt: Long, val lateDays: Int)

    /** [tailor]: "[code] name"; [daysOfWork] is null without a pace. */
    data class TailorLoad(val tailor: String, val inHand: Int, val perDay: Double, val daysOfWork: Double?)

    /** [atRisk]: worst first. [hasData]: some piece was finished within the window. */
    data class Result(val atRisk: List<AtRisk>, val tailors: List<TailorLoad>, val hasData: Boolean)

    /** Pieces reported sewn on an assignment. */
    private fun sewn(a: SewingAssignment): Int = if (a.status == "DONE") maxOf(a.qty, a.doneQty) else a.doneQty

    /** Assignments with pieces finished within the window before [now]. */
    internal fun finished(assignments: List<SewingAssignment>, now: Long): List<Pair<SewingAssignment, Int>> =
        assignments.mapNotNull { a ->
            val at = a.doneAt ?: return@mapNotNull null
            if (at > now || at <= now - WINDOW_DAYS * DAY) null else a to sewn(a)
        }.filter { it.second > 0 }

    /** Open orders with the pieces still to sew (none sewn yet → the whole quantity). */
    internal fun openPieces(orders: List<Order>, assignments: List<SewingAssignment>): List<Pair<Order, Int>> {
        val done = assignments.groupBy { it.orderCode }.mapValues { (_, a) -> a.sumOf { sewn(it) } }
        return orders.filter { it.status in SEW_QUEUE }
            .map { it to (it.qty - (done[it.orderCode] ?: 0)).coerceAtLeast(0) }
            .filter { it.second > 0 }
    }

    fun of(orders: List<Order>, assignments: List<SewingAssignment>, now: Long): Result {
        val finished = finished(assignments, now)
        val paces = finished.groupBy { it.first.tailorLabel }
            .mapValues { (_, l) -> l.sumOf { it.second }.toDouble() / WINDOW_DAYS }
        val perDay = paces.values.sum()

        val atRisk = if (perDay <= 0) emptyList() else {
            var queued = 0
            openPieces(orders, assignments)
                .sortedWith(compareBy({ it.first.dueDate == 0L }, { it.first.dueDate }))
                .mapNotNull { (order, pieces) ->
                    queued += pieces
                    val readyAt = now + (queued / perDay * DAY).toLong()
                    val late = readyAt - order.dueDate
                    if (order.dueDate == 0L || late <= 0) null
                    else AtRisk(order, readyAt, ((late + DAY - 1) / DAY).toInt())
                }
                .sortedByDescending { it.readyAt - it.order.dueDate }
        }

        val inHand = assignments.filter { it.status != "DONE" }
            .groupBy { it.tailorLabel }
            .mapValues { (_, l) -> l.sumOf { (it.qty - it.doneQty).coerceAtLeast(0) } }
        val tailors = (inHand.keys + paces.keys).map { t ->
            val n = inHand[t] ?: 0
            val pace = paces[t] ?: 0.0
            TailorLoad(t, n, pace, if (pace > 0) n / pace else null)
        }.sortedByDescending { it.inHand }

        return Result(atRisk, tailors, hasData = perDay > 0)
    }
}
