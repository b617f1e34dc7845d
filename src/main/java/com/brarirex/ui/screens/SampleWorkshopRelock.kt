/*
 * Used as a DisposableEffect cleanup result, it calls vm.relock() when disposed.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.brarirex.ui.vm.SampleWorkshopViewModel

class SampleWorkshopRelock(
    private val vm: SampleWorkshopViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        vm.relock()
    }
}
