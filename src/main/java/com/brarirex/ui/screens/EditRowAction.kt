/*
 * Reusable click callback that marks a payroll row for editing by storing it in shared state.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState

import com.brarirex.ui.vm.PayrollRow

internal class EditRowAction(
    private val row: PayrollRow,
    private val editing: MutableState<PayrollRow?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = row
    }
}
