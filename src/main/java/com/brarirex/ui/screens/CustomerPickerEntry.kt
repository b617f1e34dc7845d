/*
 * Renders one customer row of a lazy list as a full-width text button whose label and click action
 * both come from the name at the given index.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.brarirex.ui.vm.NewSaleViewModel

class CustomerPickerEntry(
    private val items: List<String>,
    private val vm: NewSaleViewModel,
    private val showCustomerPicker: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index past the end of items throws, so the list's item count must match items.
        val name = items[index]
        // Keyed on vm and name, so recomposition reuses the same action until either changes.
        val onClick = remember(vm, name) {
            SelectCustomerAction(vm, name, showCustomerPicker)
        }

        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth(),
            content = CustomerNameLabel(name)
        )
    }
}
