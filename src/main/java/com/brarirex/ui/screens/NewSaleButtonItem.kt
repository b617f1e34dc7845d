/*
 * Provides a lazy-list item that renders a full-width outlined button whose click runs a
 * NewSaleClickAction built from the given view model.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.brarirex.ui.vm.NewSaleViewModel

/**
 * The click action is remembered with vm as its key, so it is rebuilt only when a different view
 * model arrives, not on every recomposition.
 */
internal class NewSaleButtonItem(
    private val vm: NewSaleViewModel,
) {

    // List item content: a full-width outlined button bound to the view model.
    val content: @Composable LazyItemScope.() -> Unit = {
        val onClick = remember(vm) { NewSaleClickAction(vm) }
        OutlinedButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("فروشِ نو")
        }
    }
}
