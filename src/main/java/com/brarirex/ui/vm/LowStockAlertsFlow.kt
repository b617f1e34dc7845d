package com.brarirex.ui.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted batch of rows to a list of alerts.
class LowStockAlertsFlow(private val source: Flow<List<ReorderRow>>) : Flow<List<Alert>> {
    override suspend fun collect(collector: FlowCollector<List<Alert>>) {
        // A new collector is created on every collect, so separate collections keep no shared
        // state.
        source.collect(LowStockAlertsCollector(collector))
    }
}
