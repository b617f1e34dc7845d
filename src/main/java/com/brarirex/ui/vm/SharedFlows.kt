package com.brarirex.ui.vm

import com.brarirex.data.DebtFollowUp
import com.brarirex.data.FinancialHealth
import com.brarirex.data.Installments
import com.brarirex.data.PriceAdvisor
import com.brarirex.data.dao.AccountBalance
import com.brarirex.data.entities.Accounts
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeInstallments
import com.brarirex.util.withTime
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest

internal const val DAY_MS = 24 * HOUR_MS

/** The margin the price advice adds to a piece's cost, in percent. */
const val SALE_MARGIN_PERCENT = 30

private fun List<AccountBalance>.net(vararg accounts: String): Long = filter { it.account in accounts }.sumOf { it.net }

/**
 * The shop's money health off the ledger: cash (wallet and bank), receivables, payables, goods on
 * hand, and the last 30 days' expenses and sales against the 30 days before.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun healthFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<FinancialHealth.Snapshot> =
    now.hourly().flatMapLatest { t ->
        combine(
            repo.observeAccountBalancesBetween(0, Long.MAX_VALUE),
            repo.observeAccountBalancesBetween(t - 30 * DAY_MS, Long.MAX_VALUE),
            repo.observeAccountBalancesBetween(t - 60 * DAY_MS, t - 30 * DAY_MS),
        ) { all, last30, prev30 ->
            FinancialHealth.snapshot(
                cash = all.net(Accounts.WALLET, Accounts.BANK),
                receivables = all.net(Accounts.RECEIVABLE),
                payables = -all.net(Accounts.PAYABLE, Accounts.WAGES_PAYABLE),
                stockValue = all.net(Accounts.MATERIALS, Accounts.WIP, Accounts.FINISHED),
                expense30 = last30.filter { it.account.startsWith("5") && it.account != Accounts.COGS }.sumOf { it.net },
                sales30 = -last30.net(Accounts.SALES),
                prevSales30 = -prev30.net(Accounts.SALES),
            )
        }
    }

/** Today's debt follow-up plan; phones come from the customers' latest orders. */
fun debtPlanFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<DebtFollowUp.Plan> = combine(
    repo.observeCustomerAccounts(),
    repo.observeDebtFollowUps(),
    repo.observeAllOrders(),
    combine(repo.observeInstallments(), repo.observePaidByCustomer(), ::Pair),
    now,
) { accounts, contacts, orders, (installments, paid), t ->
    val phones = orders.filter { it.customerPhone.isNotBlank() }.sortedBy { it.createdAt }
        .associate { it.customerName.trim() to it.customerPhone }
    val late = installments.groupBy { it.customerName.trim() }
        .filter { (name, plan) -> Installments.allocate(plan, paid[name] ?: 0).any { it.overdue(t) } }.keys
    DebtFollowUp.plan(accounts, contacts, phones, late, withTime(t, 0, 0), t)
}

/** The finished-goods sales history, per unit after returns, as the price advice reads it. */
fun saleBookFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<PriceAdvisor.Book> =
    combine(repo.observeFinishedSales(), now) { sales, t ->
        val sold = sales.filter { it.returnableQty > 0 }.map {
            PriceAdvisor.Sold(PriceAdvisor.key(it.productName, it.size), it.netTotal / it.returnableQty, it.netCost / it.returnableQty, it.createdAt)
        }
        PriceAdvisor.Book(sold, SALE_MARGIN_PERCENT, t)
    }
