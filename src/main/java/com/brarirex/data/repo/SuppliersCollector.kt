/*
 * Passes each emitted party list downstream, keeping only parties whose type exactly equals
 * SUPPLIER, case included.
 */
package com.brarirex.data.repo

import com.brarirex.data.entities.Party

import kotlinx.coroutines.flow.FlowCollector

class SuppliersCollector(
    private val collector: FlowCollector<List<Party>>,
) : FlowCollector<List<Party>> {
    override suspend fun emit(value: List<Party>) {
        collector.emit(value.filter { it.type == "SUPPLIER" })
    }
}
