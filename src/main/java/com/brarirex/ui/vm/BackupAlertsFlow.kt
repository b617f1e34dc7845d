/*
 * Adapts a flow of (last backup, now) pairs into alert lists by collecting it through
 * BackupAlertsCollector.
 */
package com.brarirex.ui.vm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BackupAlertsFlow(private val source: Flow<Pair<Long, Long>>) : Flow<List<Alert>> {
    override suspend fun collect(collector: FlowCollector<List<Alert>>) {
        source.collect(BackupAlertsCollector(collector))
    }
}
