package com.brarirex.work

import com.brarirex.data.ShiftPolicy
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.BreakTime
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.vm.HOUR_MS
import com.brarirex.ui.vm.MINUTE_MS

/**
 * Decides which of the two reminder kinds are due, given "now", the wall-clock minute and the
 * keys of reminders that have already been shown.
 */
object ReminderPlan {
    /**
     * Minutes after the scheduled wall-clock time a break is still "due". Past this the break is
     * skipped rather than fired late.
     */
    const val BREAK_GRACE_MIN = 10

    /** One reminder that should be shown for a given occurrence. */
    data class Due(val key: String, val title: String, val text: String)

    /**
     * Shift-end reminders, once per (employee, shift-start), for shifts that are not yet closed
     * and are near their end according to [ShiftPolicy.nearShiftEnd].
     * [done] holds keys already shown.
     */
    fun shifts(open: List<AttendanceRecord>, now: Long, done: Set<String>): List<Due> =
        open.asSequence()
            .filter { it.checkOut == null && ShiftPolicy.nearShiftEnd(it.checkIn, now) }
            .map { r -> Pair(r, "shift|${r.employee}|${r.checkIn}") }
            .filter { (_, key) -> key !in done }
            .map { (r, key) ->
                val hours = ShiftPolicy.SHIFT_HOURS
                // Minutes left until the 8-hour shift ends.
                val leftMin = (r.checkIn + hours * HOUR_MS - now) / MINUTE_MS
                // Integer division truncates, so under one minute left counts as 0 and shows the
                // "already ended" text. Check-in 08:00 and now 15:40 gives 20 minutes left.
                val text = if (leftMin > 0) {
                    "شیفتِ ${fa(hours)} ساعته\u0654 «${r.employee}» تا ${fa(leftMin)} دقیقه\u0654 دیگر تمام می‌شود؛ خروج را ثبت کنید."
                } else {
                    "شیفتِ ${fa(hours)} ساعته\u0654 «${r.employee}» تمام شده و خروجش هنوز ثبت نشده."
                }
                // The key includes checkIn, so a later check-in by the same employee gets its own
                // reminder.
                Due(key, "پایانِ شیفت", text)
            }
            .toList()

    /**
     * Break alarms due now. [minuteOfDay] is the current wall-clock minute and [day] the day
     * number used in the key. A break is due only in its first [BREAK_GRACE_MIN] minutes; the
     * text says how many people are [inside], or that nobody has checked in.
     * [done] holds the per-break-per-day keys already shown.
     */
    fun breaks(list: List<BreakTime>, minuteOfDay: Int, day: Long, inside: Int, done: Set<String>): List<Due> =
        list.asSequence()
            .filter { it.enabled }
            .filter {
                // Minute of day, e.g. 13:05 gives 785.
                val due = it.hour.coerceIn(0, 23) * 60 + it.minute.coerceIn(0, 59)
                // The window is [due, due + 10) and does not wrap past minute 1439, so a 23:55
                // break is due only through 23:59.
                minuteOfDay in due until due + BREAK_GRACE_MIN
            }
            .map { b -> Pair(b, "break|${b.id}|$day") }
            .filter { (_, key) -> key !in done }
            .map { (b, key) ->
                val text = if (inside > 0) {
                    "${toPersianDigits(b.clock)} — ${fa(inside)} نفر داخلِ کارگاه‌اند."
                } else {
                    "${toPersianDigits(b.clock)} — کسی ورود نزده است."
                }
                // The key includes day, so each break fires at most once per day, once the caller
                // adds it to done.
                Due(key, b.title, text)
            }
            .toList()
}
