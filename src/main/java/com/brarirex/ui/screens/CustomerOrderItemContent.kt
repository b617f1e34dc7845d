/*
 * Draws one order from a customer's order list as a flat, outlined card. The card shows a heading
 * with a price, a code line with the design code, order code and creation date, and a details
 * button. The class holds the full list, the open callback and a State map from order code to
 * design code. invoke picks the order by index, so the index must lie inside the list. The map's
 * value is read inside invoke, so the card recomposes when the map changes. The details button
 * passes back the order code, not the id.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.Order
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn

/**
 * Renders a single order card for the `items` body of the customer's order list.
 */
internal class CustomerOrderItemContent(
    private val items: List<Order>,
    private val onOpenOrder: (String) -> Unit,
    private val designCodeByOrder: State<Map<String, String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = items[index]
        // Surface colour, zero elevation and a 1 dp outline-variant border give a flat outlined
        // card instead of the default raised one.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // A blank design title falls back to the order code.
                    Text(
                        text = order.designTitle.ifBlank { order.orderCode },
                        fontWeight = FontWeight.Medium,
                    )
                    // A positive agreed price wins; zero or negative falls back to fabric plus
                    // work, e.g. 0, 1500, 500 gives 2000.
                    val price = if (order.agreedPrice > 0) order.agreedPrice
                                else order.fabricPrice + order.workCost
                    Text(
                        text = afn(price),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Orders without an entry in the map show an empty design code rather than null.
                val designCode = designCodeByOrder.value[order.orderCode] ?: ""
                // The creation date goes in as the line's third part, in short Persian date form.
                OrderCodeLine(designCode, order.orderCode, PersianDate.short(order.createdAt))
                TextButton(
                    onClick = remember(onOpenOrder, order) { {
                        onOpenOrder(order.orderCode)
                    } },
                ) { Text("جزئیات سفارش") }
            }
        }
    }
}
