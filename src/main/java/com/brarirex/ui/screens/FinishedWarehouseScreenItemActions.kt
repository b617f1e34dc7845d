/*
 * Renders one row for a finished-stock item: an optional read-only photo, the item name, a summary
 * line, and a column of action buttons. The summary line shows a quantity badge, an optional size
 * and the average unit cost, and the whole line turns to the error colour when the quantity counts
 * as a shortage. The row keeps no state of its own, and every action is passed back to the caller
 * through the callbacks.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.FinishedStock
import com.brarirex.ui.components.SinglePhotoPicker
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.isShortage
import com.brarirex.ui.format.stockBadge

/**
 * One shelf row with its actions; each hands this item to its callback. The draft button hands it
 * to onAddToInvoice.
 */
@Composable
internal fun StockRow(
    item: FinishedStock,
    onAddToInvoice: (FinishedStock) -> Unit,
    onSell: (FinishedStock) -> Unit,
    onCount: (FinishedStock) -> Unit,
    onEdit: (FinishedStock) -> Unit,
) {
    // SpaceBetween pushes the text column and the button column to opposite edges of the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A blank photoFile (empty or whitespace only) skips both the preview and its spacer, so
        // the text then starts at the row's padding.
        if (item.photoFile.isNotBlank()) {
            // Read-only preview of the item's photo
            SinglePhotoPicker(
                photoFile = item.photoFile,
                editing = false,
                onPicked = {},
                onRemove = {}
            )
            Spacer(Modifier.width(12.dp))
        }

        // With weight(1f), the text column takes whatever width the photo and buttons leave, so a
        // long name wraps instead of pushing the buttons off the row.
        Column(Modifier.weight(1f)) {
            Text(item.name, fontWeight = FontWeight.SemiBold)

            // Small supportive info under title
            Text(
                text = buildString {
                    // stockBadge and isShortage both read item.qty, so the badge text and the
                    // colour chosen below always describe the same quantity.
                    append(stockBadge(item.qty)).append(" عدد")
                    // The size part, with its separator, is added only when a size is set, so no
                    // empty separator appears.
                    if (item.size.isNotBlank()) append(" • سایز ${item.size}")

                    // cost per unit
                    append(" • بهای هر عدد ")
                    append(afn(item.avgCost))
                },
                style = MaterialTheme.typography.labelSmall,
                color = if (isShortage(item.qty))
                    MaterialTheme.colorScheme.error
                else
                    MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Each lambda captures this row's item, so the caller's callback gets the item the row
        // showed when it was drawn.
        Column(horizontalAlignment = Alignment.End) {
            Button(onClick = { onSell(item) }) { Text("فروش") }
            TextButton(onClick = { onAddToInvoice(item) }) { Text("پیش نویس") }
            TextButton(onClick = { onCount(item) }) { Text("شمارش") }
            TextButton(onClick = { onEdit(item) }) { Text("ویرایش") }
        }
    }
}
