/*
 * Wraps a party-list flow so collectors see only suppliers; filtering repeats for each emission
 * every time the flow is collected.
 */
package com.brarirex.data.repo

import com.brarirex.data.entities.Party

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SuppliersFlow(
    private val flow: Flow<List<Party>>,
) : Flow<List<Party>> {
    override suspend fun collect(collector: FlowCollector<List<Party>>) {
        flow.collect(SuppliersCollector(collector))
    }
}
