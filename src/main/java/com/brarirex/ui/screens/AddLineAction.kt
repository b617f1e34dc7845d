/*
 * Wraps the view model's addLine call as a parameterless callback object.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.NewSaleViewModel

internal class AddLineAction(private val vm: NewSaleViewModel) : () -> Unit {
    override fun invoke() = vm.addLine()
}
