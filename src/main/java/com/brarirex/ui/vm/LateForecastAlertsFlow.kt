/*
 * Adapts a forecast result flow into a flow of alert lists by collecting the source through
 * LateForecastAlertsCollector.
 */
package com.brarirex.ui.vm

import com.brarirex.work.DeliveryForecast

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LateForecastAlertsFlow(
  private val source: Flow<DeliveryForecast.Result>
) : Flow<List<Alert>> {
  override suspend fun collect(collector: FlowCollector<List<Alert>>) {
    // Builds a new collector for each collect call; the source is collected once for each call.
    source.collect(LateForecastAlertsCollector(collector))
  }
}
