package com.brarirex.ui.vm

import com.brarirex.data.repo.Repo
import com.brarirex.ui.format.stageDays
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlin.ranges.coerceAtLeast

/**
 * A live snapshot of the owner's key numbers: material stock, orders per production stage,
 * balances and finished units.
 */
fun homeSummaryFlow(repo: Repo): Flow<HomeSummary> = combine(
    repo.observeMaterialStock(), repo.observeAllOrders(),
    repo.observeWalletBalance(), repo.observeBankBalance(), repo.observeProfitBalance(),
) { stock, orders, wallet, bank, profit ->
    val productionStatuses = setOf("CUTTING", "CUT_DONE", "SEWING", "REVIEW")
    // materialValue truncates toward zero; lowStock ignores items whose minLevel is zero or below.
    // Example: 2.5 units at avgPrice 1000 add 2500.
    HomeSummary(
        materialTypes = stock.size,
        materialValue = stock.sumOf { it.amount * it.avgPrice }.toLong(),
        lowStock = stock.count { it.minLevel > 0.0 && it.amount <= it.minLevel },
        activeOrders = orders.count { it.status in productionStatuses },
        inStock = orders.count { it.status == "IN_STOCK" },
        // finishedUnits keeps its default here; it is filled by the outer combine below
        wallet = wallet, bank = bank, profit = profit,
        inCutting = orders.count { it.status == "CUTTING" || it.status == "CUT_DONE" },
        inSewing = orders.count { it.status == "SEWING" },
        inReview = orders.count { it.status == "REVIEW" },
        // Orders that have sat in a production stage for four days or more
        stuckOrders = orders.count {
            // Only the four production statuses count, so an IN_STOCK order is never stuck,
            // however long ago its stage changed.
            it.status in productionStatuses && stageDays(it.stageChangedAt, it.createdAt) >= 4L
        },
    )
}.combine(repo.observeFinishedStock()) { base, finished ->
    base.copy(finishedUnits = finished.sumOf { it.qty.coerceAtLeast(0) })
}
