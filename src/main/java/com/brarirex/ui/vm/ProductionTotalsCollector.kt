/*
 * Converts each emitted production list into a map from title to total for the downstream
 * collector.
 */
package com.brarirex.ui.vm

import com.brarirex.data.dao.DesignProduction

// Map the production list to title→total.
class ProductionTotalsCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Map<String, Int>>
) : kotlinx.coroutines.flow.FlowCollector<List<DesignProduction>> {
    override suspend fun emit(value: List<DesignProduction>) {
        // When titles repeat, the total of the last row with that title wins.
        downstream.emit(value.associate { it.title to it.total })
    }
}
