/*
 * Builds report data from finished sales: a six-month series of revenue, cost, sale count and loss
 * per month; a per-product profit table limited to the report range and sorted by profit; and a
 * percentage comparing this month's profit with last month's profit over the same days.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.FinishedSale
import com.brarirex.ui.format.PersianDate
import com.brarirex.util.nowMillis

/** Derive the 6-month trend plus a per-product breakdown limited to [range]. */
internal fun computeTrend(sales: List<FinishedSale>, range: ReportRange): TrendData {
    val months = PersianDate.recentMonths(6)
    // Sales from months outside the six recent ones are grouped here but never read.
    val byMonth = sales.groupBy { PersianDate.monthKey(it.createdAt) }
    val monthPoints = months.map { (key, label) ->
        val rows = byMonth[key].orEmpty()
        // Count skips rows whose whole quantity was returned, and loss is the gap between total
        // and netTotal.
        MonthPoint(
            key = key, label = label,
            revenue = rows.sumOf { it.netTotal },
            cogs = rows.sumOf { it.netCost },
            count = rows.count { it.returnedQty < it.qty },
            loss = rows.sumOf { it.total - it.netTotal },
        )
    }

    // All blank product names are pooled under one placeholder label.
    val productStats = sales
        .filter { range.contains(it.createdAt) }
        .groupBy { it.productName.ifBlank { "بدون نام" } }
        .map { (name, rows) ->
            ProductProfit(
                name = name,
                qty = rows.sumOf { it.qty - it.returnedQty },
                cost = rows.sumOf { it.netCost },
                revenue = rows.sumOf { it.netTotal },
                returnedQty = rows.sumOf { it.returnedQty },
                returnedAmount = rows.sumOf { it.total - it.netTotal },
            )
        }
        .sortedByDescending { it.profit }

    // "Performance so far this month" — compare the same elapsed period against
    // last month; no percentage when last month's profit so far isn't positive.
    val today = PersianDate.dayOfMonth(nowMillis())
    val vsLast = if (months.size < 2) null else {
        // The second-to-last entry is treated as the previous month, and the last entry in
        // monthPoints as the current month.
        val prevKey = months[months.size - 2].first
        val prevSoFar = byMonth[prevKey].orEmpty().filter { PersianDate.dayOfMonth(it.createdAt) <= today }
        val prevProfit = prevSoFar.sumOf { it.netTotal } - prevSoFar.sumOf { it.netCost }
        val thisProfit = monthPoints.last().profit
        // For example, prevProfit 200 and thisProfit 250 give 50 * 100 / 200 = 25; the integer
        // division truncates.
        if (prevProfit > 0L) ((thisProfit - prevProfit) * 100 / prevProfit).toInt() else null
    }

    return TrendData(months = monthPoints, products = productStats, vsLastMonthPercent = vsLast, dayOfMonth = today)
}
