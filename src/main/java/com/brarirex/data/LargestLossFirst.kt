package com.brarirex.data

import java.util.Comparator

/** Orders below-cost rows by how far cost exceeds the usual price, largest gap first. */
class LargestLossFirst : Comparator<HubDigest.BelowCost> {
    /**
     * Arguments are swapped (b before a) to sort descending. A negative gap sorts last.
     */
    override fun compare(a: HubDigest.BelowCost, b: HubDigest.BelowCost): Int = compareValues(b.cost - b.usualPrice, a.cost - a.usualPrice)
}
