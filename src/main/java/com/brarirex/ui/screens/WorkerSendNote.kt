/*
 * Adapts sendNote into a (String) -> Unit callback.
 */
package com.brarirex.ui.screens

import com.brarirex.ui.vm.HubClientViewModel

/** ارسالِ یادداشتِ کارگر. */
internal class WorkerSendNote(private val vm: HubClientViewModel) : (String) -> Unit {
    /**
     * The note text is passed on as it is.
     */
    override fun invoke(note: String) = vm.sendNote(note)
}
