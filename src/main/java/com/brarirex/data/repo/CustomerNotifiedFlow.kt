package com.brarirex.data.repo

import com.brarirex.data.dao.EventStamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list of [EventStamp] rows to `id` → `at`. If an id repeats, the last row
 * wins.
 */
internal class CustomerNotifiedFlow(
    private val source: Flow<List<EventStamp>>,
) : Flow<Map<String, Long>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Long>>) {
        // Each collect wraps the downstream collector afresh, so no state is shared between
        // collectors.
        source.collect(CustomerNotifiedCollector(collector))
    }
}
