package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.Transaction
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observePartyBalances
import com.brarirex.data.repo.observeTransactions
import com.brarirex.util.nowMillis
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * The reports of one period: income statement, product profits and the monthly trend, order
 * profits and the best customers; the balance sheet and trial balance stand at the period's end.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ReportsViewModel(internal val repo: Repo, now: Long = nowMillis()) : ViewModel() {
    private val _range = MutableStateFlow(ReportRange.thisMonth(now))
    val range: StateFlow<ReportRange> = _range
    fun setRange(r: ReportRange) { _range.value = r }

    private fun <T> Flow<T>.state(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)

    /** The period's balances, and everything up to the period's end. */
    private val period = range.transformLatest { accountBalancesTransform(this, it) }
    private val toEnd = range.flatMapLatest { repo.observeAccountBalancesBetween(0, it.to) }

    val income: StateFlow<IncomeStatement> = IncomeStatementFlow(period).state(IncomeStatement())
    val balanceSheet: StateFlow<BalanceSheet> = BalanceSheetFlow(toEnd).state(BalanceSheet())
    val trial: StateFlow<TrialBalance> = TrialBalanceFlow(toEnd).state(TrialBalance())
    val trend: StateFlow<TrendData> = combine(repo.observeFinishedSales(), range, ::computeTrend).state(TrendData())

    /** Wallet, bank and profit box now. */
    val money: StateFlow<Triple<Long, Long, Long>> =
        combine(repo.observeWalletBalance(), repo.observeBankBalance(), repo.observeProfitBalance(), ::balancesTriple)
            .state(Triple(0L, 0L, 0L))

    private val raw = combine(
        repo.observeAllOrders(), repo.observeTransactions(), repo.observeFinishedSales(), repo.observePartyBalances(), ::combineRaw,
    )

    /** Priced orders of the period, newest first. */
    val orderProfits: StateFlow<List<OrderProfit>> = combine(raw, range) { d, r ->
        d.orders.filter { it.agreedPrice > 0 && r.contains(it.createdAt) }
            .map { OrderProfit(it.orderCode, it.customerName, it.designTitle, it.agreedPrice, it.fabricPrice + it.workCost + it.sewingCost, it.createdAt) }
            .sortedWith(OrderProfitAtDescending())
    }.state(emptyList())

    /** Customers by what they bought in the period, and by what they owe now; largest first. */
    val topCustomers: StateFlow<List<Pair<String, Long>>> = combine(raw, range) { d, r ->
        d.sales.filter { it.customerName.isNotBlank() && r.contains(it.createdAt) }
            .groupBy { it.customerName }.map { (n, s) -> n to s.sumOf { it.netTotal } }
            .sortedWith(PairSecondDescending())
    }.state(emptyList())
    val debtors: StateFlow<List<Pair<String, Long>>> = combine(raw, range) { d, _ ->
        d.balances.filter { it.type == "CUSTOMER" && it.net > 0 }.map { it.name to it.net }.sortedWith(PairSecondDescending())
    }.state(emptyList())

    /** Cash received and paid in the period, as the transactions record it. */
    val cash: StateFlow<Pair<Long, Long>> = combine(raw, range) { d, r -> cashOf(d.transactions, r) }.state(0L to 0L)
}

/** Income and expense of the transactions dated in [r]. */
internal fun cashOf(transactions: List<Transaction>, r: ReportRange): Pair<Long, Long> {
    val t = transactions.filter { r.contains(it.createdAt) }
    return t.filter { it.type == "INCOME" }.sumOf { it.amount } to t.filter { it.type == "EXPENSE" }.sumOf { it.amount }
}
