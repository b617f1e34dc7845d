package com.brarirex.data

import com.brarirex.data.entities.CustomerInstallment
import com.brarirex.util.nowMillis

/**
 * The pure allocation core for the instalment plan (see
 * [CustomerInstallment]): a payment is spent against the schedule
 * **oldest instalment first**, so paying 1,000 when the first two slices
 * are 600 + 400 clears both and leaves the later ones untouched.
 */
object Installments {

    /**
     * What each instalment absorbed of [totalPaid], oldest-due first.
     * Over-payment goes nowhere (no negative slices). Stable on equal
     * dates by id.
     */
    fun allocate(schedule: List<CustomerInstallment>, totalPaid: Long): List<Row> {
        // A negative total counts as nothing paid, so no slice can absorb a negative amount.
        var pool = totalPaid.coerceAtLeast(0L)
        return schedule
            .sortedWith(compareBy({ it.dueDate }, { it.id }))
            .map { slice ->
                val applied = pool.coerceAtMost(slice.amount.coerceAtLeast(0L))
                // applied never exceeds pool, so pool stays at zero or above. For example, 1,000
                // against 600, 400 and 300 gives 600, 400 and 0.
                pool -= applied
                Row(slice, applied)
            }
    }

    /**
     * One instalment after allocation: its [plan] and what was [paid]
     * against it.
     */
    data class Row(val plan: CustomerInstallment, val paid: Long) {
        /**
         * This is negative only for a negative plan amount, because such a slice absorbs nothing.
         */
        val remaining: Long get() = plan.amount - paid

        /** Unpaid past a real due date. */
        fun overdue(now: Long = nowMillis()): Boolean =
            remaining > 0 && plan.dueDate in 1..<now
    }
}
