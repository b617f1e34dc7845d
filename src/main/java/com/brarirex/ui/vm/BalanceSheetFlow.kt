/*
 * Each balances list from the upstream flow becomes one balance sheet, built by balanceSheetOf,
 * with one output per input list.
 */
package com.brarirex.ui.vm

import com.brarirex.data.dao.AccountBalance
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** [map] over the balances into a [BalanceSheet]. */
internal class BalanceSheetFlow(
    private val upstream: Flow<List<AccountBalance>>,
) : Flow<BalanceSheet> {
    override suspend fun collect(collector: FlowCollector<BalanceSheet>) {
        // Every collect call collects upstream again, and the suspending emit holds upstream back
        // until the collector has taken each sheet.
        upstream.collect { rows -> collector.emit(balanceSheetOf(rows)) }
    }
}
