/*
 * Draws the customer at a given index as a flat, full-width, outlined card. A tap passes that row
 * to the open-customer callback. The card body, along with the system actions, is handed to
 * CustomerCardContent.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.platform.SystemActions
import com.brarirex.ui.vm.CustomerRow

/**
 * The list and callbacks are captured once, so each item call needs only the scope and an index.
 */
private class CustomerItemContent(
    private val items: List<CustomerRow>,
    private val onOpenCustomer: (CustomerRow) -> Unit,
    private val system: SystemActions
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie inside items, or the list lookup throws.
        val row = items[index]
        // Click handler is cached until the callback or the row changes
        val onClick = remember(onOpenCustomer, row) { { onOpenCustomer(row) } }
        // Zero elevation plus a one-dp outline-variant border makes the card stand apart by its
        // stroke rather than a shadow.
        Card(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
        ) {
            CustomerCardContent(row = row, system = system)
        }
    }
}
