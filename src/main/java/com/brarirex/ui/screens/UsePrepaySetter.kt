/*
 * Wraps the view model's setUsePrepay as a plain (Boolean) -> Unit callback object.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.NewSaleViewModel

internal class UsePrepaySetter(private val receiver: NewSaleViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = receiver.setUsePrepay(value)
}
