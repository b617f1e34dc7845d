/*
 * Callback that writes the captured draft line's key into the shared pickerFor state when invoked.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState
import com.brarirex.ui.vm.DraftLine

internal class PickerOpenAction(
    private val line: DraftLine,
    private val pickerFor: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        pickerFor.value = line.key
    }
}
