package com.brarirex.work

import com.brarirex.util.nowMillis
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * The delay (ms) until the next occurrence of a daily time: today if it is still ahead,
 * otherwise the same time tomorrow.
 */
object BreakSchedule {
    fun delayUntilNext(hour: Int, minute: Int, now: Long = nowMillis()): Long {
        val tz = TimeZone.currentSystemDefault()
        val today = Instant.fromEpochMilliseconds(now).toLocalDateTime(tz).date
        fun at(date: kotlinx.datetime.LocalDate) =
            LocalDateTime(date.year, date.monthNumber, date.dayOfMonth, hour.coerceIn(0, 23), minute.coerceIn(0, 59), 0)
                .toInstant(tz).toEpochMilliseconds()
        val todayAt = at(today)
        // Strict comparison: if now is exactly the target time, the delay is a whole day, never
        // zero. At 09:30, asking for 09:00 gives about 23h30m.
        return if (todayAt > now) todayAt - now
        else at(today.plus(1, DateTimeUnit.DAY)) - now
    }
}
