package com.brarirex.ui.format

import com.brarirex.ui.vm.MINUTE_MS
import com.brarirex.util.nowMillis

private const val DAY = 86_400_000L

/** Whole days an order has sat in its stage, counted from [createdAt] when no stage change was stamped. */
fun stageDays(stageChangedAt: Long, createdAt: Long, now: Long = nowMillis()): Long =
    ((now - if (stageChangedAt > 0) stageChangedAt else createdAt) / DAY).coerceAtLeast(0)

/** Whole days until [due]; 0 once it has passed. */
fun dueDaysLeft(due: Long, now: Long = nowMillis()): Int = ((due - now) / DAY).toInt().coerceAtLeast(0)

/** Whole days past [due]; 0 before it. */
fun dueDaysLate(due: Long, now: Long = nowMillis()): Int = ((now - due) / DAY).toInt().coerceAtLeast(0)

/** Time since [since] as "h:mm" in Persian digits. */
fun elapsedHm(since: Long, now: Long): String {
    val min = ((now - since) / MINUTE_MS).coerceAtLeast(0)
    return "${min / 60}:${(min % 60).toString().padStart(2, '0')}".toPersianDigits()
}
