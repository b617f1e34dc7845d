/*
 * A click callback: invoking it stores its attendance record in the shared editing state,
 * selecting it for editing.
 */
package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState
import com.brarirex.data.entities.AttendanceRecord

internal class AttendanceRecordEdit(
    private val r: AttendanceRecord,
    private val editing: MutableState<AttendanceRecord?>,
) : () -> Unit  {
    override fun invoke() {
        editing.value = r
    }
}
