/*
 * Wraps a flow of reorder-row batches and collects it through RunningOutAlertsCollector to yield
 * alert lists.
 */
package com.brarirex.ui.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RunningOutAlertsFlow(private val source: Flow<List<ReorderRow>>) : Flow<List<Alert>> {
    override suspend fun collect(collector: FlowCollector<List<Alert>>) {
        source.collect(RunningOutAlertsCollector(collector))
    }
}
