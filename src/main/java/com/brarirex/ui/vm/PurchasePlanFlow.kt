/*
 * Wraps a reorder-row flow so that each emitted list reaches collectors as a PurchasePlanUi state.
 */
package com.brarirex.ui.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PurchasePlanFlow(
    private val source: Flow<List<ReorderRow>>
) : Flow<PurchasePlanUi> {
    override suspend fun collect(collector: FlowCollector<PurchasePlanUi>) {
        // Rows are wrapped as they come, without filtering.
        source.collect(PurchasePlanCollector(collector))
    }
}
