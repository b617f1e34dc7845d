/*
 * Turns each emitted customer list into the list of its names and passes that list on to the
 * downstream collector.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.Customer

class ProductionCustomerNamesCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<List<String>>
) : kotlinx.coroutines.flow.FlowCollector<List<Customer>> {
    override suspend fun emit(value: List<Customer>) {
        // Order and duplicate names are kept.
        downstream.emit(value.map { it.name })
    }
}
