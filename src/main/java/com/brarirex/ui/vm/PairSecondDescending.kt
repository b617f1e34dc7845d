package com.brarirex.ui.vm

import kotlin.comparisons.compareValues

/** Ranked by the second value, highest first. */
internal class PairSecondDescending : Comparator<Pair<*, Long>> {
    /**
     * Arguments are swapped so larger values sort first: 9 before 4.
     */
    override fun compare(a: Pair<*, Long>, b: Pair<*, Long>): Int =
        compareValues(b.second, a.second)
}
