package com.brarirex.data

import com.brarirex.ui.vm.MINUTE_MS

/** When a shift is long enough to remind someone to check out. */
object ShiftPolicy {

    const val SHIFT_HOURS = 8

    /** The reminder window opens this many minutes before the shift ends. */
    const val WARN_MINUTES = 15

    /** A row still open this many hours after the shift end is a forgotten check-out; no more reminders. */
    const val GIVE_UP_HOURS = 4

    private const val HOUR = 3_600_000L

    fun nearShiftEnd(checkIn: Long, now: Long): Boolean {
        val end = checkIn + SHIFT_HOURS * HOUR
        return now >= end - WARN_MINUTES * MINUTE_MS && now < end + GIVE_UP_HOURS * HOUR
    }
}
