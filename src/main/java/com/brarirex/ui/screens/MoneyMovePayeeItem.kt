/*
 * Builds the payee section of a money-move form from state owned by the caller, so every change is
 * written straight back to the passed MutableStates. Filter chips set the payee type, a button and
 * dropdown offer a pick list, and a text field edits the name. All three controls share nameState,
 * so each can overwrite the others' value.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.ui.platform.AppDropdownMenu
import com.brarirex.ui.vm.MoneyMoveUi
import com.brarirex.ui.vm.payeeTypes

@Composable
internal fun LazyItemScope.MoneyMovePayeeItem(
    typeState: MutableState<String>,
    nameState: MutableState<String>,
    pickerOpenState: MutableState<Boolean>,
    uiState: State<MoneyMoveUi>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // First three payee types on the top row, all remaining ones on the second row
        val rows = listOf(payeeTypes.take(3), payeeTypes.drop(3))
        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each payeeTypes entry destructures into a key, which is stored in typeState, and
                // a label, which is shown on the chip.
                row.forEach { (key, label) ->
                    FilterChip(
                        selected = typeState.value == key,
                        onClick = { typeState.value = key; nameState.value = "" },
                        label = { Text(label) },
                    )
                }
            }
        }
        Box(contentAlignment = Alignment.TopStart) {
            OutlinedButton(onClick = { pickerOpenState.value = true }, modifier = Modifier.fillMaxWidth()) {
                PayeeButtonLabel(nameState)
            }
            // The button only opens the menu; onDismiss closes it, and PayeeMenuItems also gets
            // pickerOpenState.
            AppDropdownMenu(expanded = pickerOpenState.value, onDismiss = { pickerOpenState.value = false }) {
                PayeeMenuItems(uiState.value, typeState, pickerOpenState, nameState)
            }
        }
        // Typing here and picking from the menu both write nameState, so whichever happens last
        // wins.
        OutlinedTextField(
            value = nameState.value,
            onValueChange = { nameState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            singleLine = true,
        )
    }
}
