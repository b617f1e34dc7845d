/*
 * Turns each upstream Int into a list holding at most one pending-requests alert.
 */
package com.brarirex.ui.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PendingAlertsFlow(
    private val upstream: Flow<Int>,
    private val alerts: ActionAlerts,
) : Flow<List<Alert>> {
    override suspend fun collect(collector: FlowCollector<List<Alert>>) {
        // alerts.access() is read again on every emission, and a null alert emits an empty list
        // rather than skipping the emission.
        upstream.collect { n ->
            collector.emit(listOfNotNull(pendingRequestsAlert(n, alerts.access())))
        }
    }
}
