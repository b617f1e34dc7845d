/*
 * Shows the given message as a full-width, flat card in a lazy list. It colors the card from the
 * isError flag of the passed ProductionUi state. The text comes from msg, not from that state.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.ui.vm.ProductionUi

@Composable
fun LazyItemScope.ProductionMessageItem(ui: State<ProductionUi>, msg: String) {
    // ui.value is read during composition, so a change to isError recolors the card. True picks
    // errorContainer, false primaryContainer; zero elevation leaves no shadow.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (ui.value.isError)
                MaterialTheme.colorScheme.errorContainer
            else
                MaterialTheme.colorScheme.primaryContainer
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        // The text uses the matching on-container color, so it stays readable on either
        // background.
        Text(
            text = msg,
            modifier = Modifier.padding(12.dp),
            color = if (ui.value.isError)
                MaterialTheme.colorScheme.onErrorContainer
            else
                MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}
