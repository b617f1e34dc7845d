/*
 * Renders a full-width lazy-list button whose every tap calls completeProduction on the given
 * ProductionViewModel; nothing is read or kept here.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.brarirex.ui.vm.ProductionViewModel

@Composable
fun LazyItemScope.CompleteProductionButtonItem(vm: ProductionViewModel) {
    // The button only forwards the click, so any result or error comes from the view model.
    Button(
        onClick = { vm.completeProduction() },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text("Complete Production")
    }
}
