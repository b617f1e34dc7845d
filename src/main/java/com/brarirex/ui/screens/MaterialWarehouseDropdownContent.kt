/*
 * Renders one stock row's menu entries inside a drop-down column. Each entry hands its choice back
 * to the caller through shared states. Adjusting entries write an ItemTarget pairing the item with
 * an ItemOp into targetState. History writes the item into historyOfState, and Delete writes it
 * into deletingState.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brarirex.data.entities.MaterialStock
import com.brarirex.ui.platform.AppDropdownMenuItem

// The "Actions" drop-down of a stock row. Actions that change the stock are shown only when
// canAdjust is set; the history entry is always shown. Every entry closes the menu first.
@Composable
internal fun ColumnScope.MaterialWarehouseDropdownContent(
    canAdjust: Boolean,
    menuState: MutableState<Boolean>,
    item: MaterialStock,
    targetState: MutableState<ItemTarget?>,
    historyOfState: MutableState<MaterialStock?>,
    deletingState: MutableState<MaterialStock?>,
) {
    // Adjusting entries come before History and Delete comes after it, so two separate canAdjust
    // checks keep that order.
    if (canAdjust) {
        AppDropdownMenuItem(
            { Text("Batches") },
            remember(menuState, item) {
                {
                    menuState.value = false
                    // The "Batches" entry maps to the RECEIVE operation; the caller reads
                    // targetState to decide which dialog to open.
                    targetState.value = ItemTarget(item, ItemOp.RECEIVE)
                }
            },
        )
        AppDropdownMenuItem(
            { Text("Issue") },
            remember(menuState, item) {
                {
                    menuState.value = false
                    targetState.value = ItemTarget(item, ItemOp.ISSUE)
                }
            },
        )
        AppDropdownMenuItem(
            { Text("Count") },
            remember(menuState, item) {
                {
                    menuState.value = false
                    targetState.value = ItemTarget(item, ItemOp.COUNT)
                }
            },
        )
        AppDropdownMenuItem(
            { Text("Alert") },
            remember(menuState, item) {
                {
                    menuState.value = false
                    targetState.value = ItemTarget(item, ItemOp.ALERT)
                }
            },
        )
        AppDropdownMenuItem(
            { Text("Rename") },
            remember(menuState, item) {
                {
                    menuState.value = false
                    targetState.value = ItemTarget(item, ItemOp.RENAME)
                }
            },
        )
    }
    // History uses its own state rather than targetState, so viewing it never depends on an
    // ItemOp.
    AppDropdownMenuItem(
        { Text("History") },
        remember(menuState, item) {
            {
                menuState.value = false
                historyOfState.value = item
            }
        },
    )
    if (canAdjust) {
        AppDropdownMenuItem(
            { Text("Delete") },
            remember(menuState, item) {
                {
                    menuState.value = false
                    // Deletion is reported through deletingState, kept apart from targetState, so
                    // the caller can handle it separately.
                    deletingState.value = item
                }
            },
        )
    }
}
