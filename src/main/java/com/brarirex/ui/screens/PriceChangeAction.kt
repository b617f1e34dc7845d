/*
 * Passes each new price text, unparsed, to vm.setPrice along with the captured line's key.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.DraftLine
import com.brarirex.ui.vm.NewSaleViewModel

internal class PriceChangeAction(
    private val vm: NewSaleViewModel,
    private val line: DraftLine,
) : (String) -> Unit {
    override fun invoke(value: String) = vm.setPrice(line.key, value)
}
