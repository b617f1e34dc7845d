package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState

import com.brarirex.ui.vm.PayrollRow

/**
 * Click callback that selects a row for payment by putting it into the shared paying state.
 */
internal class PayAction(
    private val row: PayrollRow,
    private val paying: MutableState<PayrollRow?>,
) : () -> Unit {
    override fun invoke() {
        paying.value = row
    }
}
