package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.FinancialHealth
import com.brarirex.data.entities.Accounts
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

private const val DAY_MS = 24 * HOUR_MS

/**
 * The shop's money health off the ledger: cash in wallet and bank, what customers owe, what the
 * shop owes suppliers and workers, the stock's value, and 30-day expenses and sales (wages and
 * general expenses; cost of sales is not cash spent) against the 30 days before.
 */
fun healthFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<FinancialHealth.Snapshot> =
    combine(repo.db.ledgerDao().observeAll(), now) { lines, at ->
        fun net(vararg accounts: String) = lines.filter { it.account in accounts }.sumOf { it.debit - it.credit }
        fun credit(account: String, from: Long, to: Long) =
            lines.filter { it.account == account && it.at >= from && it.at < to }.sumOf { it.credit - it.debit }
        val month = 30 * DAY_MS
        FinancialHealth.snapshot(
            cash = net(Accounts.WALLET, Accounts.BANK),
            receivables = lines.filter { it.account == Accounts.RECEIVABLE }.groupBy { it.partyName }.values
                .sumOf { l -> l.sumOf { it.debit - it.credit }.coerceAtLeast(0) },
            payables = (-net(Accounts.PAYABLE, Accounts.WAGES_PAYABLE)).coerceAtLeast(0),
            stockValue = net(Accounts.MATERIALS, Accounts.WIP, Accounts.FINISHED).coerceAtLeast(0),
            expense30 = -(credit(Accounts.WAGES, at - month, at + 1) + credit(Accounts.EXPENSE, at - month, at + 1)),
            sales30 = credit(Accounts.SALES, at - month, at + 1),
            prevSales30 = credit(Accounts.SALES, at - 2 * month, at - month),
        )
    }

/** The finance pane: the health snapshot. */
class FinanceViewModel(repo: Repo) : ViewModel() {
    val health: StateFlow<FinancialHealth.Snapshot?> = healthFlow(repo)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
}
