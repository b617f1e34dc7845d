/*
 * Renders one money move form block inside a lazy list, reading and writing state objects that the
 * caller owns. Each input writes straight into its MutableState, so the caller sees edits on the
 * next recomposition and can read them when submitting. The ui state is only read here, to show
 * the wallet and bank balances beside the source choices.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.vm.MoneyMoveUi

// Amount, source (wallet or bank) and note inputs of the money move form.
@Composable
internal fun LazyItemScope.MoneyMoveFormItem(
    amount: MutableState<String>,
    source: MutableState<String>,
    ui: State<MoneyMoveUi>,
    note: MutableState<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each edit goes through digitsOnly before it is stored, so amount holds what that filter
        // returns rather than the raw keystrokes.
        OutlinedTextField(
            value = amount.value,
            onValueChange = { amount.value = digitsOnly(it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount (AFN)") },
            singleLine = true,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The two chips act as a single choice: each click overwrites source, and any value
            // other than WALLET or BANK leaves neither chip selected.
            FilterChip(
                selected = source.value == "WALLET",
                onClick = { source.value = "WALLET" },
                label = { Text("Wallet (${MoneyFormat.grouped(ui.value.walletAfn)})") },
            )
            FilterChip(
                selected = source.value == "BANK",
                onClick = { source.value = "BANK" },
                label = { Text("Bank (${MoneyFormat.grouped(ui.value.bankAfn)})") },
            )
        }

        // The note is stored exactly as typed, with no filtering.
        OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Note (optional)") },
            singleLine = true,
        )
    }
}
