package com.brarirex.ui.vm

data class ProductProfit(
    val name: String,
    val qty: Int,             // NET units (sold − returned) — shown as unit count
    val revenue: Long,        // NET revenue (positive sales − returned value)
    val cost: Long,           // matching net cost basis
    val returnedQty: Int = 0,
    val returnedAmount: Long = 0,
) {
    val soldQty: Int get() = qty + returnedQty        // gross units sold
    val grossRevenue: Long get() = revenue + returnedAmount
    val hasReturns: Boolean get() = returnedQty > 0
    val profit: Long get() = revenue - cost
    /**
     * Integer division truncates toward zero, so profit 333 on revenue 1000 gives 33, and a loss
     * gives a negative percent.
     */
    val marginPercent: Int get() = if (revenue > 0) (profit * 100 / revenue).toInt() else 0
    /**
     * Share of gross units: 8 net plus 2 returned gives 20.
     */
    val returnPercent: Int get() = if (soldQty > 0) (returnedQty * 100 / soldQty) else 0
}
