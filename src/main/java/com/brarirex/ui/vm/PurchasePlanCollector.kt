package com.brarirex.ui.vm

// Enger Collector für den Planlauf (reine Auswertung, keine Seiteneffekte).
class PurchasePlanCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<PurchasePlanUi>
) : kotlinx.coroutines.flow.FlowCollector<List<ReorderRow>> {
    /**
     * Each row list replaces the whole state; an empty list gives hasData false.
     */
    override suspend fun emit(value: List<ReorderRow>) {
        downstream.emit(PurchasePlanUi(value))
    }
}
