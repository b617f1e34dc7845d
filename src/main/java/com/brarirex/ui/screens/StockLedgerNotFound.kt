/*
 * Renders a lazy-list row with a message that quotes the text currently held in the query state.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.StockLedgerNotFound(query: MutableState<String>) {
    // The query is trimmed only for display, so leading or trailing spaces never appear inside the
    // quotes, while the state itself keeps them.
    Text(
        text = "گردشی با «${query.value.trim()}» پیدا نشد.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
    )
}
