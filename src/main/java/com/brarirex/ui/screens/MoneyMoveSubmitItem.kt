/*
 * Renders a full-width submit button for a payment or receipt. The button is enabled only when a
 * name and a positive amount are entered. On click, the view model's guard checks the entry: with
 * no warnings it submits at once, otherwise it stores the warnings in pendingWarnings instead of
 * submitting.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.brarirex.data.EntryGuard
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.vm.MoneyMoveViewModel

@Composable
internal fun LazyItemScope.MoneyMoveSubmitItem(
    vm: MoneyMoveViewModel,
    doSubmit: () -> Unit,
    isPayment: MutableState<Boolean>,
    name: MutableState<String>,
    amount: MutableState<String>,
    busy: State<Boolean>,
    type: MutableState<String>,
    pendingWarnings: MutableState<List<EntryGuard.Warning>>,
) {
    val label = if (isPayment.value) "ثبت پرداخت" else "ثبت دریافت"
    // Amounts that fail to parse as a Long, such as "" or "12a", count as 0 and keep the button
    // disabled.
    val canSubmit = name.value.isNotBlank() && (amount.value.toLongOrNull() ?: 0L) > 0

    // The click handler re-reads the current state and passes the name trimmed.
    BusyButton(
        text = label, onClick = {
            val amt = amount.value.toLongOrNull() ?: 0L
            // Submit directly only when the guard reports no warnings; otherwise show them first
            val warnings = vm.guard(type.value, name.value.trim(), amt, isPayment.value)
            if (warnings.isEmpty()) doSubmit() else pendingWarnings.value = warnings
        }, enabled = canSubmit, busy = busy.value, modifier = Modifier.fillMaxWidth()
    )
}
