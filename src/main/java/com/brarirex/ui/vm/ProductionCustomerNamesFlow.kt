/*
 * Wraps a customer-list flow so that its collectors receive name lists, which
 * ProductionCustomerNamesCollector maps on each emission.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.Customer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductionCustomerNamesFlow(
    private val source: Flow<List<Customer>>
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        // Each collect call collects source again.
        source.collect(ProductionCustomerNamesCollector(collector))
    }
}
