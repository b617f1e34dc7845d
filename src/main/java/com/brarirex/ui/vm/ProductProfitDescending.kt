/*
 * This comparator is private to this file, so only code here can use it.
 */
package com.brarirex.ui.vm

import kotlin.comparisons.compareValues

/** Highest profit first. */
private class ProductProfitDescending : Comparator<ProductProfit> {
    /**
     * With profits 5 and 9, compareValues(9, 5) is positive, so 9 sorts first.
     */
    override fun compare(a: ProductProfit, b: ProductProfit): Int = compareValues(b.profit, a.profit)
}
