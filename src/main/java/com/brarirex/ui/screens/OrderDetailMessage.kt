/*
 * Shows a message as padded text, tinted onErrorContainer when the order detail UI state reports
 * an error and onPrimaryContainer otherwise.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.ui.vm.OrderDetailUi

/**
 * Message text inside a card, tinted by the error state of [ui].
 */
class OrderDetailMessage(
    private val msg: String,
    private val ui: State<OrderDetailUi>,
) {
    @Composable
    operator fun invoke(card: ColumnScope) {
        // Reading ui.value during composition makes the text recompose with the new tint whenever
        // the error flag changes.
        val color = if (ui.value.isError) {
            MaterialTheme.colorScheme.onErrorContainer
        } else {
            MaterialTheme.colorScheme.onPrimaryContainer
        }
        Text(msg, modifier = Modifier.padding(12.dp), color = color)
    }
}
