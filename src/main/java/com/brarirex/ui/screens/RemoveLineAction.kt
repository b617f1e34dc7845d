/*
 * Callback that asks the view model to remove the draft line with the captured key.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.DraftLine
import com.brarirex.ui.vm.NewSaleViewModel

internal class RemoveLineAction(
    private val vm: NewSaleViewModel,
    private val line: DraftLine,
) : () -> Unit {
    override fun invoke() = vm.removeLine(line.key)
}
