package com.brarirex.ui.vm

import com.brarirex.util.nowMillis
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

// Interval streams built on flow{delay}, ticking on wall-clock period boundaries.

const val MINUTE_MS = 60_000L
const val HOUR_MS = 60 * MINUTE_MS

/** Emits the clock's time right away, then again at every following [periodMs] boundary. */
fun clockTicks(periodMs: Long = MINUTE_MS, clock: () -> Long = { nowMillis() }): Flow<Long> = flow {
    // Ends only when the collector is cancelled.
    while (true) {
        // Reading the clock each pass keeps later ticks aligned when a delay or slow collector
        // overshoots.
        val now = clock(); emit(now); delay(nextTickDelay(now, periodMs))
    }
}

/** Time to sleep so the next tick lands exactly on a [periodMs] boundary of [now]. */
fun nextTickDelay(now: Long, periodMs: Long): Long {
    // Wait is 1..periodMs: now 125_000 with a minute period waits 55_000; a time exactly on a
    // boundary waits a full period, never zero.
    val toNext = periodMs - mod(now, periodMs)
    return if (toNext <= 0) periodMs else toNext
}

/** Ticks floored to the hour, emitted only when the hour changes. */
fun Flow<Long>.hourly(): Flow<Long> = map { it - mod(it, HOUR_MS) }.distinctUntilChanged()

/** Re-emits the latest upstream value on every tick. */
fun <T> Flow<T>.reemitOn(ticks: Flow<Long>): Flow<T> = combine(this, ticks) { v, _ -> v }

/** Pairs the latest upstream value with the latest tick. */
fun <T> Flow<T>.at(ticks: Flow<Long>): Flow<Pair<T, Long>> = combine(this, ticks) { v, n -> v to n }

/** Modulo that is never negative for a positive [m]. */
internal fun mod(a: Long, m: Long): Long = (a % m + m) % m
