/*
 * Renders a single-line search box as a lazy-list row that reads and writes the caller's query
 * state directly, so every keystroke is seen by anything else holding that same state.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.StockLedgerSearchField(query: MutableState<String>) {
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 8.dp),
        label = { Text("جست‌وجوی کالا") },
        singleLine = true,
        // The clear button is shown only while there is something to clear.
        trailingIcon = if (query.value.isNotBlank()) {
            {
                // Clearing sets the query to the empty string, which counts as blank, so on
                // recomposition the trailing icon becomes null and the button disappears.
                IconButton(onClick = { query.value = "" }) {
                    Icon(Icons.Default.Clear, contentDescription = "پاک‌کردن")
                }
            }
        } else {
            null
        },
    )
}
