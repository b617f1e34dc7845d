/*
 * Renders the reports page by collecting every report flow of ReportsViewModel as Compose state
 * and laying each report out as one item of a ListScreen. The range chips at the top call
 * setRange, and the range-bound cards put the current range's label in their titles. StatRow and
 * BarRow are the shared line shapes for those cards, and AccountRows repeats StatRow over a list.
 * The income and product-profit cards are handed to IncomeItem and ProductProfitItem as State
 * objects rather than as plain values.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.vm.AccountRow
import com.brarirex.ui.vm.ReportRange
import com.brarirex.ui.vm.ReportsViewModel
import com.brarirex.util.nowMillis

/** A titled card of report lines. */
@Composable
internal fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The title is drawn first, and the caller's content follows it inside the same card.
    AppCard(Modifier.fillMaxWidth()) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        content()
    }
}

/** A label at the start and its value at the end. */
@Composable
internal fun StatRow(label: String, value: String, emphasize: Boolean = false, color: Color = Color.Unspecified) {
    // The emphasize flag bolds both the label and the value, while color tints only the value.
    val weight = if (emphasize) FontWeight.Bold else FontWeight.Normal
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontWeight = weight)
        Text(value, fontWeight = weight, color = color)
    }
}

/** A labelled bar filled to [frac] of the width, with a line under it and a note at the end. */
@Composable
internal fun BarRow(label: String, sub: String, frac: Float, rightText: String, color: Color) {
    Column(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, fontWeight = FontWeight.SemiBold)
            Text(rightText, color = color, style = MaterialTheme.typography.labelMedium)
        }
        // The fraction is clamped to 0..1, so a negative ratio draws an empty bar and a ratio
        // above one draws a full bar instead of going out of range.
        LinearProgressIndicator(progress = { frac.coerceIn(0f, 1f) }, Modifier.fillMaxWidth().height(6.dp), color = color)
        Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Draws one StatRow per account, in list order, with the amount formatted by afn; an empty list
 * draws nothing.
 */
@Composable
private fun AccountRows(rows: List<AccountRow>) = rows.forEach { StatRow(it.label, it.amount.afn()) }

/** Income statement, product profits, trend, orders, customers and cash of a period; balance sheet and trial balance at its end. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReportsScreen(vm: ReportsViewModel, onBack: () -> Unit) {
    val range by vm.range.collectAsState()
    // Income and trend stay as State objects because they are passed on to item classes; the trend
    // card reads trend.value directly.
    val income = vm.income.collectAsState()
    val trend = vm.trend.collectAsState()
    val sheet by vm.balanceSheet.collectAsState()
    val trial by vm.trial.collectAsState()
    val orders by vm.orderProfits.collectAsState()
    val buyers by vm.topCustomers.collectAsState()
    val debtors by vm.debtors.collectAsState()
    val cash by vm.cash.collectAsState()
    val money by vm.money.collectAsState()
    // The four range choices are built once from the time of first composition and are not rebuilt
    // while the screen stays composed. A chip shows as selected only when the view model's range
    // equals it by ==.
    val ranges = remember { nowMillis().let { listOf(ReportRange.thisMonth(it), ReportRange.lastMonth(it), ReportRange.thisYear(it), ReportRange.ALL) } }
    ListScreen("گزارش‌ها", onBack) {
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ranges.forEach { r -> FilterChip(selected = r == range, onClick = { vm.setRange(r) }, label = { Text(r.label) }) }
            }
        }
        // IncomeItem receives the State object itself, so it reads the current income when it
        // composes.
        item { with(IncomeItem(range.label, income)) { Content() } }
        item { with(ProductProfitItem(range.label, trend)) { Content() } }
        item {
            SectionCard("روندِ شش ماه") {
                val t = trend.value
                // Each bar's fraction is the month's revenue over the largest revenue. For
                // example, revenues 200 and 500 give bars of 0.4 and 1.0. With no months, or with
                // every revenue at zero, max stays 0 and every bar is 0 rather than a division by
                // zero.
                val max = t.months.maxOfOrNull { it.revenue } ?: 0
                t.months.forEach { m ->
                    BarRow(
                        m.label, "${fa(m.count)} فروش • ${m.revenue.afn()}", if (max > 0) m.revenue.toFloat() / max else 0f,
                        "سود ${m.profit.afn()}", if (m.profit >= 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    )
                }
                // The comparison line appears only when vsLastMonthPercent is non-null, and it
                // names dayOfMonth as the day the comparison runs to.
                t.vsLastMonthPercent?.let { Text("تا روزِ ${fa(t.dayOfMonth)}ِ ماه، سود ${fa(it)}٪ نسبت به ماهِ پیش", style = MaterialTheme.typography.labelSmall) }
            }
        }
        item {
            SectionCard("سودِ سفارش‌ها — ${range.label}") {
                // An empty list shows the notice, and take(10) then draws nothing; otherwise only
                // the first ten orders are drawn, in the flow's order.
                if (orders.isEmpty()) Text("سفارشِ قیمت‌داری در این دوره نیست.")
                orders.take(10).forEach { StatRow("${it.code} ${it.customer}", "${it.revenue.afn()} • سود ${it.profit.afn()}") }
            }
        }
        item {
            SectionCard("مشتریان") {
                // Buyers and debtors are destructured as (name, amount) pairs, and at most five of
                // each are shown; debtors are drawn in the error color.
                buyers.take(5).forEach { (n, v) -> StatRow("خرید: $n", v.afn()) }
                debtors.take(5).forEach { (n, v) -> StatRow("بدهکار: $n", v.afn(), color = MaterialTheme.colorScheme.error) }
            }
        }
        item {
            SectionCard("نقد") {
                // The cash pair holds the period's receipts and then its payments, and the money
                // triple holds the cash box, the bank and the profit fund.
                StatRow("دریافت در دوره", cash.first.afn())
                StatRow("پرداخت در دوره", cash.second.afn())
                StatRow("صندوق", money.first.afn())
                StatRow("بانک", money.second.afn())
                StatRow("صندوقِ سود", money.third.afn())
            }
        }
        item {
            SectionCard("ترازنامه — تا پایانِ ${range.label}") {
                // The assets and their emphasized total come first, then the liabilities, the
                // equity and the accumulated profit as its own line.
                AccountRows(sheet.assets)
                StatRow("جمعِ دارایی‌ها", sheet.totalAssets.afn(), emphasize = true)
                AccountRows(sheet.liabilities)
                AccountRows(sheet.equity)
                StatRow("سودِ انباشته", sheet.profit.afn())
                // The closing total is summed here from totalLiabilities and totalEquity; the
                // screen only shows it and does not compare it with totalAssets.
                StatRow("جمعِ بدهی و سرمایه", (sheet.totalLiabilities + sheet.totalEquity).afn(), emphasize = true)
            }
        }
        item {
            SectionCard("ترازِ آزمایشی — تا پایانِ ${range.label}") {
                // Each account number is prefixed to its label in Persian digits.
                trial.rows.forEach { StatRow("${it.account.toPersianDigits()} ${it.label}", it.amount.afn()) }
                StatRow("جمعِ بدهکار", trial.debitTotal.afn(), emphasize = true)
                // Only the credit total changes color, and it turns to the error color when
                // trial.balanced is false.
                StatRow("جمعِ بستانکار", trial.creditTotal.afn(), emphasize = true,
                    color = if (trial.balanced) Color.Unspecified else MaterialTheme.colorScheme.error)
            }
        }
    }
}
