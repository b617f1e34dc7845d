/*
 * Draws one customer's card as a single row: a text column with the name and a subtitle, then a
 * debt block, then a call button. The subtitle joins the phone, when present, with the order
 * count. The debt block appears only when the balance is positive. The call button appears only
 * for a non-blank phone, and tapping it hands that number to SystemActions.dial.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.platform.SystemActions
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.CustomerRow

/** نام، تلفن، تعداد سفارش، و مانده‌ی بدهکاری؛ بدنهٔ کارتی که CustomerItemContent می‌کشد. */
@Composable
internal fun CustomerCardContent(row: CustomerRow, system: SystemActions) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column all leftover width, which pushes the debt block and
            // call button to the row's end at their natural size.
            Column(Modifier.weight(1f)) {
                Text(row.customer.name, fontWeight = FontWeight.SemiBold)
                // orEmpty turns a null phone into an empty string, so the single isNotBlank check
                // below covers both null and whitespace-only values.
                val phone = row.customer.phone.orEmpty()
                Text(
                    buildString {
                        // The separator is added only after a shown phone; with a null phone and 3
                        // orders, the subtitle is just the count and the word, with no leading
                        // separator.
                        if (phone.isNotBlank()) { append(phone); append(" • ") }
                        append(row.ordersCount.fa()); append(" سفارش")
                    },
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Zero and negative balances draw nothing here; only an amount above zero is shown as
            // owed.
            if (row.balance > 0) {
                Column(horizontalAlignment = Alignment.End) {
                    Text("بدهکار", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.error)
                    Text(row.balance.afn(), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            }
            row.customer.phone?.takeIf { it.isNotBlank() }?.let { p ->
                IconButton(onClick = remember(system, p) { { system.dial(p) } }) {
                    Icon(Icons.Default.Call, contentDescription = "تماس")
                }
            }
        }
}
