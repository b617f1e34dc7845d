/*
 * This comparator puts order profits with larger at values ahead of smaller ones.
 */
package com.brarirex.ui.vm

import kotlin.comparisons.compareValues

/** Highest `at` first. */
internal class OrderProfitAtDescending : Comparator<OrderProfit> {
    /**
     * Passing b before a flips ascending into descending order.
     */
    override fun compare(a: OrderProfit, b: OrderProfit): Int = compareValues(b.at, a.at)
}
