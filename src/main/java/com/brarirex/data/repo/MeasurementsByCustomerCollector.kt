/*
 * Regroups each emitted measurement list into a map keyed by trimmed customer name, then passes it
 * downstream.
 */
package com.brarirex.data.repo

import com.brarirex.data.dao.NamedMeasurement

import kotlinx.coroutines.flow.FlowCollector

class MeasurementsByCustomerCollector(
    private val collector: FlowCollector<Map<String, List<NamedMeasurement>>>,
) : FlowCollector<List<NamedMeasurement>> {
    override suspend fun emit(value: List<NamedMeasurement>) {
        collector.emit(value.groupBy { it.customerName.trim() })
    }
}
