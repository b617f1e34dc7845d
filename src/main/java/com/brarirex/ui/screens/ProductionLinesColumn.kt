/*
 * Renders the material lines of the current production order from the view model's UI state. It
 * shows a header with the line count, then one row per line with its name, amount, unit and a
 * remove button. Every read goes through uiState.value, so a change to the lines list redraws the
 * column. Removing a line is left to the view model.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.vm.ProductionUi
import com.brarirex.ui.vm.ProductionViewModel

/**
 * Compact list of currently added material lines.
 */
@Composable
internal fun ProductionLinesColumn(uiState: State<ProductionUi>, vm: ProductionViewModel) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The count comes from lines.size in Persian digits. An empty list still shows the header,
        // with a zero count and no rows.
        Text(
            "مواد این سفارش (${uiState.value.lines.size.toString().toPersianDigits()})",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        uiState.value.lines.forEachIndexed { i, l ->
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // Weight 1f makes the text column take the leftover width, which keeps the close
                // button pinned at the row's end.
                Column(Modifier.weight(1f)) {
                    Text(l.name, fontWeight = FontWeight.Medium)
                    // The suffix is picked by perPiece, with one label for per-piece amounts and
                    // another for totals.
                    Text(
                        "${l.amount.fmtNum()} ${l.unit}${if (l.perPiece) " (فی\u200cعدد)" else " (کل)"}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // The line is identified by its index in the list as it was composed, not by any
                // key.
                IconButton(onClick = { vm.removeLine(i) }) { Icon(Icons.Default.Close, "حذف") }
            }
        }
    }
}
