package com.brarirex.data

/**
 * Quantity & money flow for the "store first, send part" model.
 *
 * Operates only on requested, sewn, in-review and stored quantities —
 * pure and Android-free.
 */
object PartialFlow {

    /** A sewn batch as seen by the sales/wage rules. */
    data class Sewn(val qty: Int, val unitWage: Long, val doneAt: Long)

    /** Sellable = sewn (capped at qty) minus garments still in review or already stored. */
    fun readyToSend(qty: Int, sewn: Int, inReview: Int, stored: Int): Int {
        val accounted = inReview + stored
        /**
         * Example: qty 10, sewn 12, review 2 and stored 3 give min(7, 5) = 5. Over-accounting
         * yields 0.
         */
        return minOf(sewn - accounted, qty - accounted).coerceAtLeast(0)
    }

    /**
     * In-order split of batch qtys into already-gone (consumed)
     * vs pending (the remainder per batch).
     */
    fun pendingPerBatch(qtys: List<Int>, alreadyGone: Int): List<Int> {
        // Batches consume alreadyGone in list order: qtys [4, 5] with 6 gone gives [0, 3].
        var remaining = alreadyGone.coerceAtLeast(0)
        return qtys.map { q ->
            val used = minOf(remaining, q.coerceAtLeast(0))
            remaining -= used
            (q - used).coerceAtLeast(0)
        }
    }

    /** Remunerated wage of the first [n] garments, oldest batches first. */
    fun wageOfFirst(batches: List<Sewn>, n: Int): Long {
        if (n <= 0) return 0L
        var left = n
        var wage = 0L
        // Oldest batches are paid first, and summing stops when the batches run out.
        for (b in batches.sortedBy { it.doneAt }) {
            if (left <= 0) break
            val take = minOf(left, b.qty)
            wage += take * b.unitWage
            left -= take
        }
        return wage
    }

    /**
     * Value a new batch adds, on a running basis: the cumulative target for
     * stored + batch garments minus [storedCost] (earlier deposits).
     * A full cumulative amount charges fixed + all sewn wage; otherwise a
     * proportional share of fixed cost plus the wage of the oldest garments.
     */
    fun depositValue(
        qty: Int,
        stored: Int,
        batch: Int,
        fixedCost: Long,
        sewnCost: Long,
        batches: List<Sewn>,
        storedCost: Long,
    ): Long {
        if (qty <= 0 || batch <= 0) return 0L
        val cum = (stored + batch).coerceIn(0, qty)
        // Multiplying before dividing means truncation happens once: fixed 1000, qty 10 and cum 3
        // give 300.
        val target = if (cum >= qty) fixedCost + sewnCost
                     else fixedCost * cum / qty + wageOfFirst(batches, cum)
        // Earlier deposits above the target give 0, never a negative value.
        return (target - storedCost).coerceAtLeast(0L)
    }
}
