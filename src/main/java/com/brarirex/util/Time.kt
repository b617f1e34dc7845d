/*
 * Converts epoch milliseconds to and from local wall-clock hours and minutes. Each call looks up
 * the system default time zone at the time it runs.
 */
package com.brarirex.util

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

fun nowMillis(): Long = Clock.System.now().toEpochMilliseconds()

fun currentHour(): Int =
    Instant.fromEpochMilliseconds(nowMillis())
        .toLocalDateTime(TimeZone.currentSystemDefault()).hour

fun hourOf(millis: Long): Int =
    Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault()).hour

fun minuteOf(millis: Long): Int =
    Instant.fromEpochMilliseconds(millis).toLocalDateTime(TimeZone.currentSystemDefault()).minute

/** Epoch-millis for the given date with the time replaced by [h]:[m]. */
fun withTime(base: Long, h: Int, m: Int): Long {
    val tz = TimeZone.currentSystemDefault()
    // Only the calendar date of base is kept, and its time of day is dropped.
    val d = Instant.fromEpochMilliseconds(base).toLocalDateTime(tz).date
    // Out-of-range values are clamped, not rejected, so withTime(base, 25, 70) gives 23:59:00 on
    // base's date.
    return LocalDateTime(d.year, d.monthNumber, d.dayOfMonth, h.coerceIn(0, 23), m.coerceIn(0, 59))
        .toInstant(tz).toEpochMilliseconds()
}
