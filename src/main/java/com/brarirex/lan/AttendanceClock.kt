package com.brarirex.lan

/**
 * The attendance clock rule: a check-in's press time is trusted only when it is near the time the
 * Main received it — at most [PAST_MS] before and [FUTURE_MS] after.
 */
object AttendanceClock {
    /** How old a press time may be relative to the receive time: twelve hours. */
    const val PAST_MS: Long = 12 * 3_600_000L

    /** How far a press may run ahead of the receive time: five minutes. */
    const val FUTURE_MS: Long = 5 * 60_000L

    /** Timestamps outside this range come from a broken or hostile clock. */
    private const val SANE_MIN: Long = 978_307_200_000L // 2001-01-01
    private const val SANE_MAX: Long = 4_102_444_800_000L // 2100-01-01

    private fun sane(t: Long): Boolean = t in SANE_MIN..SANE_MAX

    /** The press time corrected by the phone clock's drift, or null when any timestamp is out of range. */
    fun corrected(pressedPhone: Long, phoneNow: Long, receivedAt: Long): Long? {
        // Checked before the arithmetic so a wild clock cannot yield a huge correction or
        // overflow.
        if (!sane(pressedPhone) || !sane(phoneNow) || !sane(receivedAt)) return null
        // Shift the press by the offset between the receiving clock and the phone's clock.
        return pressedPhone + (receivedAt - phoneNow)
    }

    /**
     * Example: received at R, a press at R minus 12h or R plus 5m passes, R plus 6m fails. A null
     * press time always fails.
     */
    fun trusted(pressedAt: Long?, receivedAt: Long): Boolean =
        pressedAt != null && pressedAt >= receivedAt - PAST_MS && pressedAt <= receivedAt + FUTURE_MS
}
