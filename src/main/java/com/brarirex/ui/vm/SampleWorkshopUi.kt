/*
 * Immutable screen state: busy flag, optional message with error flag, and pinError.
 */
package com.brarirex.ui.vm

/**
 * Defaults give an idle state with no message or error.
 */
data class SampleWorkshopUi(
    val busy: Boolean = false,
    val message: String? = null,
    val isError: Boolean = false,
    val pinError: String? = null,
)
