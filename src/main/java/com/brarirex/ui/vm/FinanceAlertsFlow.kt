/*
 * Adapts a snapshot flow into a flow of alert lists by collecting the source through
 * FinanceAlertsCollector.
 */
package com.brarirex.ui.vm

import com.brarirex.data.FinancialHealth

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinanceAlertsFlow(
  private val source: Flow<FinancialHealth.Snapshot>
) : Flow<List<Alert>> {
  override suspend fun collect(collector: FlowCollector<List<Alert>>) {
    // Each collect call collects the source again and wraps the given collector in a new adapter.
    source.collect(FinanceAlertsCollector(collector))
  }
}
