package com.brarirex.ui.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActionAlertsMap2Flow(private val source: Flow<List<ReorderRow>>) : Flow<List<Alert>> {
    override suspend fun collect(collector: FlowCollector<List<Alert>>) {
        // Wraps the caller's collector, giving one alert list for each upstream batch.
        source.collect(ActionAlertsMap2Collector(collector))
    }
}
