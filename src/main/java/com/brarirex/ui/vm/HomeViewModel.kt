package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.StockForecast
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.repo.CORRECTION
import com.brarirex.data.repo.Repo
import com.brarirex.util.nowMillis
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import com.brarirex.ui.format.stageDays
import kotlinx.coroutines.flow.Flow
import kotlin.ranges.coerceAtLeast

/**
 * Home / dashboard data. Every stream is shared `WhileSubscribed`, so it costs
 * nothing when the dashboard isn't on screen.
 */
class HomeViewModel(repo: Repo) : ViewModel() {

    /**
     * Upstream stays active for 5 s after the last collector leaves, so a quick configuration
     * change reuses it rather than restarting it.
     */
    val summary: StateFlow<HomeSummary> = homeSummaryFlow(repo)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), HomeSummary())

    /**
     * Items likely to run out soon, based on the last 30 days of stock draws.
     * The movement window is re-queried once an hour so it keeps sliding forward.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val runningOut: StateFlow<List<StockForecast.Forecast>> = run {
        // 30 days × 86,400,000 ms = 2,592,000,000 ms; the Long literal keeps the product from
        // overflowing Int.
        val windowMs = 30L * 24 * 60 * 60 * 1000
        // Emits the current time now and then once every hour.
        val hourly = flow {
            while (true) {
                emit(nowMillis())
                // This loop ends only when the collector is cancelled, and delay is where that
                // cancellation takes effect.
                delay(HOUR_MS)
            }
        }
        // combine emits nothing until both stock and movements have emitted once, then recomputes
        // on any change. flatMapLatest cancels the previous movement query whenever the hourly
        // cutoff moves.
        combine(
            repo.observeMaterialStock(),
            hourly.flatMapLatest { now ->
                repo.observeStockMovementsSince(now - windowMs)
            },
        ) { stock, movements ->
            val draws = movements
                .filter { it.delta < 0.0 && it.reason != CORRECTION }
                .map { StockForecast.Draw(it.name, it.unit, -it.delta,
                    ((nowMillis() - it.createdAt) / 86_400_000L).toInt().coerceAtLeast(0)) }
            val items = stock.map { StockForecast.Item(it.name, it.unit, it.amount, it.minLevel) }
            // Only the first five items from needsAttention are kept.
            StockForecast.needsAttention(StockForecast.forecast(items, draws)).take(5)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    }

    /** Who is clocked in right now (no check-out yet). */
    val insideNow: StateFlow<List<AttendanceRecord>> = repo.observeAttendance()
        .map { rows -> rows.filter { it.checkOut == null } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}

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
