/*
 * Adapts a downstream collector of id-to-time maps so it can receive EventStamp lists, converting
 * each list as it arrives.
 */
package com.brarirex.data.repo

import com.brarirex.data.dao.EventStamp
import kotlinx.coroutines.flow.FlowCollector

/** [FlowCollector] backing [CustomerNotifiedFlow]. */
internal class CustomerNotifiedCollector(
    private val collector: FlowCollector<Map<String, Long>>,
) : FlowCollector<List<EventStamp>> {
    override suspend fun emit(value: List<EventStamp>) {
        // An empty stamp list still emits an empty map downstream.
        collector.emit(value.associate { it.id to it.at })
    }
}
