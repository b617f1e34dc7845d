/*
 * Renders the purchase-return submit button, which passes the shared form states to vm.submit,
 * with busy state shown on the button.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.vm.PurchaseReturnViewModel

@Composable
internal fun LazyItemScope.PurchaseReturnSubmitItem(
    vm: PurchaseReturnViewModel, qty: MutableState<String>, amount: MutableState<String>,
    busy: State<Boolean>, supplier: MutableState<String>, picked: MutableState<Pair<String, String>?>,
    refundCash: MutableState<Boolean>, cashBox: MutableState<String>
) {
    // Enabled only when both values parse above zero: qty "2.5" with amount "" reads as 0, so the
    // button stays disabled. On click, picked.value must be non-null.
    BusyButton(
        text = "ثبت برگشت از خرید",
        onClick = {
            vm.submit(
                supplier.value, picked.value!!.first, picked.value!!.second,
                qty.value.toDoubleOrNull() ?: 0.0, amount.value.toLongOrNull() ?: 0,
                refundCash.value, cashBox.value
            )
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = (qty.value.toDoubleOrNull() ?: 0.0) > 0 && (amount.value.toLongOrNull() ?: 0L) > 0,
        busy = busy.value
    )
}
