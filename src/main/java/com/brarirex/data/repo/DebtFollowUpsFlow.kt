package com.brarirex.data.repo

import com.brarirex.data.DebtFollowUp
import com.brarirex.data.entities.DomainEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each emitted list of [DomainEvent]s to `aggregateId` → decoded [DebtFollowUp.Contact].
 * Events whose payload doesn't decode are skipped; for a repeated id the last event wins.
 */
internal class DebtFollowUpsFlow(
    private val source: Flow<List<DomainEvent>>,
) : Flow<Map<String, DebtFollowUp.Contact>> {
    override suspend fun collect(collector: FlowCollector<Map<String, DebtFollowUp.Contact>>) {
        // Wraps the downstream collector per collect call; nothing is cached, so every collector
        // decodes each source list again.
        source.collect(DebtFollowUpsCollector(collector))
    }
}
