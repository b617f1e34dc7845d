package com.brarirex.ui.format

import com.brarirex.util.nowMillis
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * Solar Hijri (Jalali) dates of instants, read in the device's time zone. Texts use Persian
 * digits; [monthKey] stays in Latin digits ("1403-05") because it is stored and compared.
 */
object PersianDate {
    private val MONTHS = listOf(
        "حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله", "میزان", "عقرب", "قوس", "جدی", "دلو", "حوت",
    )

    /** Years where the 33-year leap pattern restarts (Borkowski's arithmetic, exact for 1–3177). */
    private val BREAKS = intArrayOf(
        -61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
        1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178,
    )

    /** For Jalali year [jy]: years since the last leap year (0 = leap), and the March day of 1 Hamal. */
    private fun cal(jy: Int): Pair<Int, Int> {
        val gy = jy + 621
        var leapJ = -14
        var jp = BREAKS[0]
        var jump = 0
        for (i in 1 until BREAKS.size) {
            val jm = BREAKS[i]
            jump = jm - jp
            if (jy < jm) break
            leapJ += jump / 33 * 8 + jump % 33 / 4
            jp = jm
        }
        var n = jy - jp
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4
        if (jump % 33 == 4 && jump - n == 4) leapJ++
        val leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150
        val march = 20 + leapJ - leapG
        if (jump - n < 6) n = n - jump + (jump + 4) / 33 * 33
        var leap = ((n + 1) % 33 - 1) % 4
        if (leap == -1) leap = 4
        return leap to march
    }

    private fun toJalali(date: LocalDate): IntArray {
        var jy = date.year - 621
        val (leap, march) = cal(jy)
        var k = date.toEpochDays() - LocalDate(date.year, 3, march).toEpochDays()
        if (k in 0..185) return intArrayOf(jy, 1 + k / 31, k % 31 + 1)
        if (k >= 0) k -= 186 else {
            jy--
            k += if (leap == 1) 180 else 179
        }
        return intArrayOf(jy, 7 + k / 30, k % 30 + 1)
    }

    private fun toGregorian(jy: Int, jm: Int, jd: Int): LocalDate {
        val first = LocalDate(jy + 621, 3, cal(jy).second)
        val days = (jm - 1) * 31 - jm / 7 * (jm - 7) + jd - 1
        return LocalDate.fromEpochDays(first.toEpochDays() + days)
    }

    private fun local(ms: Long): LocalDateTime =
        Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())

    private fun two(n: Int) = n.toString().padStart(2, '0')

    /** [year, month, day] of [ms]. */
    fun todayJalali(ms: Long = nowMillis()): IntArray = toJalali(local(ms).date)

    /** The instant the Jalali day [y]/[m]/[d] begins. */
    fun startOfJalaliDay(y: Int, m: Int, d: Int): Long =
        toGregorian(y, m, d).atStartOfDayIn(TimeZone.currentSystemDefault()).toEpochMilliseconds()

    /** "۱۴۰۳/۰۵/۱۲". */
    fun short(ms: Long): String = todayJalali(ms).let { (y, m, d) -> "$y/${two(m)}/${two(d)}".toPersianDigits() }

    /** "۱۴۰۳/۰۵/۱۲ ۱۴:۰۵". */
    fun shortWithTime(ms: Long): String = "${short(ms)} ${time(ms)}"

    /** "۱۴:۰۵". */
    fun time(ms: Long): String = local(ms).let { "${two(it.hour)}:${two(it.minute)}".toPersianDigits() }

    fun dayOfMonth(ms: Long): Int = todayJalali(ms)[2]

    /** "1403-05": the stored key of the Jalali month of [ms]. */
    fun monthKey(ms: Long): String = todayJalali(ms).let { (y, m) -> "$y-${two(m)}" }

    /** "اسد ۱۴۰۳". */
    fun monthLabel(ms: Long): String = todayJalali(ms).let { (y, m) -> "${MONTHS[m - 1]} ${fa(y)}" }

    /** The last [n] Jalali months as (key, label), oldest first, the current one last. */
    fun recentMonths(n: Int): List<Pair<String, String>> {
        var day = local(nowMillis()).date
        val tz = TimeZone.currentSystemDefault()
        return buildList {
            repeat(n) {
                val (y, m) = toJalali(day)
                val ms = toGregorian(y, m, 1).atStartOfDayIn(tz).toEpochMilliseconds()
                add(0, monthKey(ms) to monthLabel(ms))
                day = toGregorian(y, m, 1).minus(DatePeriod(days = 1))
            }
        }
    }
}
