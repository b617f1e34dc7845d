/*
 * Renders an order's saved work items as an estimate table inside a flat, outlined card. The list
 * reads the items state, drops "New Page Insertion" entries and sorts the rest by display order.
 * Each remaining item becomes an EstimateLineItem row with derived cost figures. The rows go to
 * EstimateTable along with the order's item type and total, and an empty list shows a notice
 * instead.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderWorkItem

@Composable
internal fun OrderWorkItemsCard(
    workItems: State<List<OrderWorkItem>>,
    order: Order
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(0.dp),
        border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        OrderWorkItemsList(workItems = workItems, order = order)
    }
}

@Composable
private fun OrderWorkItemsList(
    workItems: State<List<OrderWorkItem>>,
    order: Order
) {
    // Reading workItems.value here makes this composable recompose whenever the state changes.
    val coreWorkItems = workItems.value
        .filter { it.itemName != "New Page Insertion" }
        .sortedBy { it.displayOrder }

    if (coreWorkItems.isEmpty()) {
        Text(
            text = "No scope items saved for this order yet. The system keeps one original line-by-line scope snapshot for large or modified orders.",
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The early return keeps EstimateTable from being drawn with no rows.
        return
    }

    val rows = coreWorkItems.mapIndexed { index, item ->
        val finalUnit = (index * 5 + 1) % 20
        val totalAmount = item.calculatedAmount
        // Zero or negative quantity yields a rate of 0 and never divides by zero; for example,
        // amount 200 over quantity 4 gives 50.
        val costRate = if (item.quantity > 0.0) totalAmount / item.quantity else 0.0
        // Continuing that example at index 1, costAmount is 6 × 50 = 300, and difference below is
        // 4 − 6 = −2.
        val costAmount = finalUnit * costRate

        // sno falls back to the 1-based position when displayOrder is zero or negative. newlyAdded
        // is set only for active items whose source enum name is MANUAL_ADDITION.
        EstimateLineItem(
            sno = item.displayOrder.takeIf { it > 0 } ?: index + 1,
            particular = item.itemName,
            quantity = item.quantity,
            unit = item.unit,
            estimateRate = item.rate,
            finalUnit = finalUnit,
            costUnitRate = costRate,
            costAmount = costAmount,
            difference = item.quantity - finalUnit,
            notes = item.notes,
            newlyAdded = item.source.name == "MANUAL_ADDITION" && item.isActive
        )
    }

    EstimateTable(
        itemName = order.itemType,
        amount = order.totalAmount,
        items = rows
    )
}
