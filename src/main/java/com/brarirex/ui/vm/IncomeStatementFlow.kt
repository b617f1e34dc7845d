/*
 * Each balances list from the upstream flow becomes one income statement, built by
 * incomeStatementOf, with one output per input list.
 */
package com.brarirex.ui.vm

import com.brarirex.data.dao.AccountBalance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** [map] over the balances into an [IncomeStatement]. */
internal class IncomeStatementFlow(
    private val upstream: Flow<List<AccountBalance>>,
) : Flow<IncomeStatement> {
    override suspend fun collect(collector: FlowCollector<IncomeStatement>) {
        // Every collect call collects upstream again, and the suspending emit holds upstream back
        // until the collector has taken each statement.
        upstream.collect { rows -> collector.emit(incomeStatementOf(rows)) }
    }
}
