/*
 * Holds licence UI state as one immutable data value whose defaults mean no status, empty text and
 * no work running.
 */
package com.brarirex.ui.vm

import com.brarirex.licence.LicenceStatus

data class LicenceUi(
    val status: LicenceStatus? = null,
    val machineCode: String = "",
    val machineFallback: Boolean = false,
    val keyText: String = "",
    val message: String? = null,
    val isError: Boolean = false,
    val working: Boolean = false
)
