package com.brarirex.data

/**
 * Where each garment order sits in production:
 *   IN_STOCK → NEW → CUTTING → CUT_DONE → SEWING → REVIEW → STORED → SENT|SALES
 * Shown steps are: INTAKE · CUT · SEW · REVIEW · DELIVER.
 * Pure, Android-free so the progress logic is unit-testable.
 */
object OrderPipeline {

    /** A production step shown in the tracker. */
    data class Stage(val key: String, val label: String)

    /** Ordered production steps with Dari labels. */
    val STAGES: List<Stage> = listOf(
        Stage("INTAKE", "ثبت"),
        Stage("CUT", "برش"),
        Stage("SEW", "دوخت"),
        Stage("REVIEW", "نظارت"),
        Stage("DELIVER", "تحویل"),
    )

    enum class State { DONE, CURRENT, UPCOMING }
    data class Step(val stage: Stage, val state: State)

    /** The current stage index for an order status, or -1 if it hasn't entered the factory. */
    fun indexOf(status: String): Int = when (status) {
        "IN_STOCK" -> 0        // ready goods
        "NEW" -> 0             // received / planned
        "CUTTING" -> 1         // being cut
        "CUT_DONE" -> 1        // finished cutting, waiting to go to the sewers
        "SEWING" -> 2          // with a tailor
        "REVIEW" -> 3          // supervisor checking
        "STORED" -> 4          // ready in storage
        "SENT" -> 4            // out the door → delivered
        "SALES" -> 4           // pushed to a shop
        else -> -1             // not in the factory
    }

    /** Whether the order has left the factory's hands. */
    fun isComplete(status: String): Boolean = status == "SENT" || status == "SALES"

    /** The steps with cumulative progress applied: every step up to the
     *  current one is DONE, and the current one too once the order is complete. */
    fun steps(status: String): List<Step> {
        // STORED, SENT and SALES all map to DELIVER, so completion has to be checked separately.
        val cur = indexOf(status)
        val complete = isComplete(status)
        return STAGES.mapIndexed { i, st ->
            val state = when {
                // An unknown status leaves every step UPCOMING.
                cur < 0 -> State.UPCOMING                 // not in factory yet
                i < cur -> State.DONE
                // Example: SEWING gives DONE, DONE, CURRENT, UPCOMING, UPCOMING. STORED leaves
                // DELIVER CURRENT, while SENT marks it DONE.
                i == cur -> if (complete) State.DONE else State.CURRENT
                else -> State.UPCOMING
            }
            Step(st, state)
        }
    }

    /** How many orders currently sit at each step, in STAGES order.
     *  Completed orders (delivered/sold) are excluded. */
    fun counts(statuses: List<String>): List<Int> {
        // indexOf never returns more than 4, which must stay below STAGES.size.
        val tally = IntArray(STAGES.size)
        statuses.forEach { status ->
            if (isComplete(status)) return@forEach   // delivered/sold — left the floor
            val i = indexOf(status)
            // Unknown statuses are dropped rather than counted.
            if (i >= 0) tally[i]++
        }
        return tally.toList()
    }
}
