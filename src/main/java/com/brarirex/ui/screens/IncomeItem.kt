/*
 * Renders one period's income statement as a card inside a lazy list item, reading every figure
 * from a Compose State so the card follows that state. Rows run top to bottom: each revenue line
 * and their total, cost of sales, gross profit, an optional block of operating expenses, total
 * expenses, and the net result. The sign of gross and net profit picks the primary or error
 * colour, and a margin line closes the card only when there is revenue.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.vm.IncomeStatement

/** کارتِ «صورتِ سود و زیان» یک دوره: درآمدها، بهای تمام‌شده، سودِ ناخالص، هزینه‌ها و سود یا زیانِ خالص. */
internal class IncomeItem(
    private val periodLabel: String,
    private val income: androidx.compose.runtime.State<IncomeStatement>,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionCard(title = "صورتِ سود و زیان — $periodLabel") {
            // One row per revenue entry, in list order; an empty list adds no rows but the total
            // row below still shows.
            income.value.revenues.forEach { StatRow(it.label, it.amount.afn()) }
            StatRow("جمعِ درآمد", income.value.totalRevenue.afn(), emphasize = true)
            StatRow("کسر: بهای تمام‌شدهٔ فروش", income.value.cogs.afn())
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // Zero counts as a profit here, since the test is >= 0, so a gross profit of 0 is
            // drawn in the primary colour.
            StatRow(
                "سودِ ناخالص", income.value.grossProfit.afn(),
                emphasize = true,
                color = if (income.value.grossProfit >= 0) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error,
            )
            // The heading and rows appear only when expenses exist, while the total expenses row
            // below is shown in every case.
            if (income.value.expenses.isNotEmpty()) {
                Text(
                    "هزینه‌های عملیاتی", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                income.value.expenses.forEach { StatRow(it.label, it.amount.afn()) }
            }
            StatRow("جمعِ هزینه‌ها", income.value.totalExpense.afn(), emphasize = true)
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            // The sign picks both the label (profit or loss) and the colour, but the amount is
            // passed unchanged, so a loss keeps its negative value.
            StatRow(
                if (income.value.netProfit >= 0) "سودِ خالصِ دوره" else "زیانِ خالصِ دوره",
                income.value.netProfit.afn(), emphasize = true,
                color = if (income.value.netProfit >= 0) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error,
            )
            // With total revenue of zero or below, the margin line is left out entirely.
            if (income.value.totalRevenue > 0) {
                Text(
                    "حاشیهٔ سودِ خالص: ${income.value.marginPercent}٪".toPersianDigits(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
