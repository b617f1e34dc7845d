/*
 * Renders a work estimate as a heading with the item name and total, then an eight-column table
 * with one row per EstimateLineItem. Every cell has weight 1, so headers and values line up only
 * while both rows keep eight cells in the same order. Numbers pass through fmtNum or fa. Newly
 * added items get an asterisk after their number, and non-blank notes add a small line under their
 * row.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.format.fa

/** One row of the work estimate table. */
data class EstimateLineItem(
    val sno: Int,
    val particular: String,
    val quantity: Double,
    val unit: String,
    val estimateRate: Double,
    val finalUnit: Int,
    val costUnitRate: Double,
    val costAmount: Double,
    val difference: Double,
    val notes: String,
    val newlyAdded: Boolean,
)

/** The estimate of [itemName] (total [amount]) as a table, one line per item. */
@Composable
fun EstimateTable(itemName: String, amount: Double, items: List<EstimateLineItem>) {
    /**
     * The order of these headers must match the Cell calls in each row below.
     */
    val heads = listOf("#", "شرح", "مقدار", "نرخ", "واحدِ نهایی", "نرخِ هزینه", "هزینه", "تفاوت")
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("$itemName: ${amount.fmtNum()}", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        Row(Modifier.fillMaxWidth()) { heads.forEach { Cell(it, bold = true) } }
        HorizontalDivider()
        items.forEach { i ->
            Row(Modifier.fillMaxWidth()) {
                // A newly added line shows its number followed by an asterisk, for example 3
                // becomes 3* in Persian digits.
                Cell(fa(i.sno) + if (i.newlyAdded) "*" else "")
                Cell(i.particular)
                // Quantity and unit share one cell.
                Cell("${i.quantity.fmtNum()} ${i.unit}")
                Cell(i.estimateRate.fmtNum())
                Cell(fa(i.finalUnit))
                Cell(i.costUnitRate.fmtNum())
                Cell(i.costAmount.fmtNum())
                Cell(i.difference.fmtNum())
            }
            // Notes sit under the row at full width, outside the column grid.
            if (i.notes.isNotBlank()) Text(i.notes, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * Each cell takes an equal share of the row width. A null font weight keeps the style's own
 * weight.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.Cell(text: String, bold: Boolean = false) =
    Text(text, Modifier.weight(1f), style = MaterialTheme.typography.labelMedium, fontWeight = if (bold) FontWeight.SemiBold else null)
