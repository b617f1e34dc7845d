/*
 * Exposes a production-list flow as a flow of title-to-total maps through
 * ProductionTotalsCollector.
 */
package com.brarirex.ui.vm

import com.brarirex.data.dao.DesignProduction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductionTotalsFlow(
    private val source: Flow<List<DesignProduction>>
) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        // Each collect call collects source again and maps every emission.
        source.collect(ProductionTotalsCollector(collector))
    }
}
