/*
 * Wraps a flow of recurring-expense lists so each collector receives alert lists built by
 * RecurringDueAlertsCollector.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.RecurringExpense

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecurringDueAlertsFlow(private val source: Flow<List<RecurringExpense>>) : Flow<List<Alert>> {
    override suspend fun collect(collector: FlowCollector<List<Alert>>) {
        source.collect(RecurringDueAlertsCollector(collector))
    }
}
