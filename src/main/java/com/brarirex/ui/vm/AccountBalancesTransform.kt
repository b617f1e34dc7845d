package com.brarirex.ui.vm

import com.brarirex.data.dao.AccountBalance
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Switches the balances source onto the new [r] range and emits
 * everything it produces.
 */
internal suspend fun ReportsViewModel.accountBalancesTransform(
    out: FlowCollector<List<AccountBalance>>,
    r: ReportRange,
) {
    // Suspends until this range's repository flow ends, forwarding every list it emits.
    out.emitAll(repo.observeAccountBalancesBetween(r.from, r.to))
}
