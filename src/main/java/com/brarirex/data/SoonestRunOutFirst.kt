/*
 * Sorts materials by days left ascending; a null daysLeft is treated as Int.MAX_VALUE, the largest
 * Int.
 */
package com.brarirex.data

import java.util.Comparator

class SoonestRunOutFirst : Comparator<HubDigest.Material> {
    override fun compare(a: HubDigest.Material, b: HubDigest.Material): Int = compareValues(
        a.daysLeft ?: Int.MAX_VALUE,
        b.daysLeft ?: Int.MAX_VALUE,
    )
}
