/*
 * Wraps a flow of measurement lists so every collector receives one map per upstream emission,
 * grouped by trimmed customer name.
 */
package com.brarirex.data.repo

import com.brarirex.data.dao.NamedMeasurement

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MeasurementsByCustomerFlow(
    private val flow: Flow<List<NamedMeasurement>>,
) : Flow<Map<String, List<NamedMeasurement>>> {
    override suspend fun collect(collector: FlowCollector<Map<String, List<NamedMeasurement>>>) {
        flow.collect(MeasurementsByCustomerCollector(collector))
    }
}
