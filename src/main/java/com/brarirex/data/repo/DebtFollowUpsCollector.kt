/*
 * Turns each list of domain events into a map of decoded debt follow-up contacts, keyed by
 * aggregate id, and passes it downstream.
 */
package com.brarirex.data.repo

import com.brarirex.data.DebtFollowUp
import com.brarirex.data.entities.DomainEvent
import kotlinx.coroutines.flow.FlowCollector

/** [FlowCollector] backing [DebtFollowUpsFlow]. */
internal class DebtFollowUpsCollector(
    private val collector: FlowCollector<Map<String, DebtFollowUp.Contact>>,
) : FlowCollector<List<DomainEvent>> {
    override suspend fun emit(value: List<DomainEvent>) {
        // Decoding gets both the payload and the event time, so the contact can carry when the
        // event happened.
        val result = value
            .mapNotNull { e -> DebtFollowUp.decode(e.payload, e.at)?.let { e.aggregateId to it } }
            .toMap()
        // The map is emitted even when every event is skipped, so downstream then receives an
        // empty map.
        collector.emit(result)
    }
}
