/*
 * Holds reorder rows; its getters recompute their filters and sums on every access.
 */
package com.brarirex.ui.vm

/** Beschaffungsplan-Zustand. */
data class PurchasePlanUi(
    val rows: List<ReorderRow> = emptyList()
) {
    val needed: List<ReorderRow> get() = rows.filter { it.needsPurchase }
    val runningOut: List<ReorderRow> get() = rows.filter { it.runsOutSoon }
    /**
     * Sums the costs of rows that need purchase only; it is 0 when none do.
     */
    val totalCost: Long get() = needed.sumOf { it.estimatedCost }
    val hasData: Boolean get() = rows.isNotEmpty()
}
