/*
 * Renders one finished sale as a single row: a column with the quantity, the product name and an
 * optional subtitle, then the sale total, then a return button. The button appears only while
 * returnableQty is positive, and clicking it only calls onReturn.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.FinishedSale
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa

import kotlin.collections.listOfNotNull

/**
 * Draws one recent sale. Clicking the button calls onReturn.
 */
@Composable
internal fun SaleRow(it: FinishedSale, onReturn: () -> Unit) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives this column whatever width the total and the button leave, so long
            // product names stay to the left of the total.
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    fa(it.qty) + " عدد «${it.productName}»",
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Joins only the parts that are present, with a bullet between them. A blank
                // customer name with returnedQty 2 leaves just the returned-count label, and
                // neither part gives an empty string.
                val sub = listOfNotNull(
                    it.customerName.takeIf { c -> !c.isBlank() },
                    if (it.returnedQty > 0) "${fa(it.returnedQty)} عدد برگشت خورده" else null,
                ).joinToString(" • ")

                // An empty join means neither part applies, so no subtitle Text is added at all.
                if (sub.isNotBlank()) Text(
                    sub,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            Text(afn(it.total), fontWeight = FontWeight.SemiBold)
            if (it.returnableQty > 0) {
                TextButton(
                    onReturn,
                    content = { Text("برگشت") },
                )
            }
        }
}
