/*
 * Turns a per-record content-type function into an index-based one by reading items at that
 * position.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.AttendanceRecord

private class AttendanceItemSecondContentType(
    private val contentType: (AttendanceRecord) -> Any?,
    private val items: List<AttendanceRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
