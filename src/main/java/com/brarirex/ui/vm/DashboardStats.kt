/*
 * Computes the dashboard's sales and wage figures as one flow: a rolling 30-day sales total from
 * ledger account balances, re-queried as the clock moves on, joined with the list of wages not yet
 * settled.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.Accounts
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeUnpaidWages
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest

/** Sales of the last 30 days, and the tailors' wages not settled yet. */
data class DashboardStats(
    val sales30: Long = 0,
    val openWagesTotal: Long = 0,
    val openWagesCount: Int = 0,
    val oldestPendingWageAt: Long? = null,
)

/**
 * The window starts 30 × 24 HOUR_MS before each tick and has no upper end. flatMapLatest drops the
 * previous balance query whenever a new tick arrives. Any change to the unpaid wages re-emits
 * without waiting for the clock.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun dashboardStatsFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<DashboardStats> = combine(
    now.hourly().flatMapLatest { t -> repo.observeAccountBalancesBetween(t - 30 * 24 * HOUR_MS, Long.MAX_VALUE) },
    repo.observeUnpaidWages(),
) { last30, wages ->
    DashboardStats(
        sales30 = -last30.filter { it.account == Accounts.SALES }.sumOf { it.net },
        openWagesTotal = wages.sumOf { it.amount },
        openWagesCount = wages.size,
        oldestPendingWageAt = wages.minOfOrNull { it.createdAt },
    )
}
