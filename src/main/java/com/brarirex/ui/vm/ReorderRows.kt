package com.brarirex.ui.vm

import com.brarirex.data.StockForecast
import com.brarirex.data.repo.CORRECTION
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlin.math.roundToLong

/**
 * One material in the purchase plan. [needsPurchase]: at or under its alert level, or out;
 * [toBuy]: what brings it back to twice its alert level or a month's use above it, whichever is more;
 * [estimatedCost]: [toBuy] at the average price.
 */
data class ReorderRow(
    val name: String,
    val unit: String,
    val stock: Double,
    val minLevel: Double,
    val daysOfCover: Int?,
    val runsOutSoon: Boolean,
    val needsPurchase: Boolean,
    val toBuy: Double,
    val estimatedCost: Long,
)

/** Every material with its pace over the last 30 days of draws; the window slides every hour. */
@OptIn(ExperimentalCoroutinesApi::class)
fun reorderRowsFlow(repo: Repo, now: Flow<Long> = clockTicks()): Flow<List<ReorderRow>> {
    val windowMs = StockForecast.WINDOW_DAYS * 24 * HOUR_MS
    val movements = now.hourly().flatMapLatest { hour -> repo.observeStockMovementsSince(hour - windowMs).map { hour to it } }
    return combine(repo.observeMaterialStock(), movements) { stock, (at, moves) ->
        val draws = moves.filter { it.delta < 0.0 && it.reason != CORRECTION }
            .map { StockForecast.Draw(it.name, it.unit, -it.delta, ((at - it.createdAt) / (24 * HOUR_MS)).toInt().coerceAtLeast(0)) }
        val forecasts = StockForecast.forecast(stock.map { StockForecast.Item(it.name, it.unit, it.amount, it.minLevel) }, draws)
        stock.zip(forecasts) { m, f ->
            val target = maxOf(m.minLevel * 2, m.minLevel + f.perDay * StockForecast.WINDOW_DAYS)
            val toBuy = (target - m.amount.coerceAtLeast(0.0)).coerceAtLeast(0.0)
            ReorderRow(
                name = m.name, unit = m.unit, stock = m.amount, minLevel = m.minLevel, daysOfCover = f.daysLeft,
                runsOutSoon = f.urgent, needsPurchase = f.belowMin || m.amount <= 0.0,
                toBuy = toBuy, estimatedCost = (toBuy * m.avgPrice).roundToLong(),
            )
        }
    }
}
