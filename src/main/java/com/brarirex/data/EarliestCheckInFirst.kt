/*
 * Sorts attendance records by check-in time ascending, so the earliest check-in comes first.
 */
package com.brarirex.data

import com.brarirex.data.entities.AttendanceRecord

import java.util.Comparator

class EarliestCheckInFirst : Comparator<AttendanceRecord> {
    override fun compare(a: AttendanceRecord, b: AttendanceRecord): Int = compareValues(a.checkIn, b.checkIn)
}
