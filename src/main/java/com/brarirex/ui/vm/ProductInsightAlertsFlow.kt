/*
 * Adapts a product insights summary flow into a flow of alert lists by collecting the source
 * through ProductInsightAlertsCollector.
 */
package com.brarirex.ui.vm

import com.brarirex.data.ProductInsights

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductInsightAlertsFlow(
  private val source: Flow<ProductInsights.Summary>
) : Flow<List<Alert>> {
  override suspend fun collect(collector: FlowCollector<List<Alert>>) {
    // Wraps each new collector separately, so concurrent collectors share no state.
    source.collect(ProductInsightAlertsCollector(collector))
  }
}
