/*
 * Turns a per-record key function into an index-based one. An out-of-range index throws.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.AttendanceRecord

internal class AttendanceItemKey(
    private val key: (AttendanceRecord) -> Any,
    private val items: List<AttendanceRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
