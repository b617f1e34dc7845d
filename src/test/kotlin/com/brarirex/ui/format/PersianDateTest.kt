/*
 * Checks Jalali date formatting under a fixed default time zone, across a year boundary and at the
 * end of a leap year, along with the helpers that convert digits and clean number input.
 */
package com.brarirex.ui.format

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone

class PersianDateTest {
    private val saved = TimeZone.getDefault()
    @Before fun tehran() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))
    @After fun restore() = TimeZone.setDefault(saved)

    /**
     * Turns a wall-clock time in Asia/Tehran into epoch milliseconds.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int = 0, min: Int = 0) =
        ZonedDateTime.of(y, m, d, h, min, 0, 0, ZoneId.of("Asia/Tehran")).toInstant().toEpochMilli()

    @Test fun knownDatesYearBoundaryAndLeapEsfand() {
        // Half past midnight is already the first day of 1403, while a minute before the previous
        // midnight is still the last day of 1402.
        assertEquals("۱۴۰۳/۰۱/۰۱", PersianDate.short(at(2024, 3, 20, 0, 30)))
        assertEquals("۱۴۰۲/۱۲/۲۹ ۲۳:۵۹", PersianDate.shortWithTime(at(2024, 3, 19, 23, 59)))
        // 1403 is a leap year: its last month has 30 days, and 1404 starts the day after.
        assertArrayEquals(intArrayOf(1403, 12, 30), PersianDate.todayJalali(at(2025, 3, 20, 12)))
        assertEquals("۱۴۰۴/۰۱/۰۱", PersianDate.short(at(2025, 3, 21)))
        assertEquals(at(2025, 3, 20), PersianDate.startOfJalaliDay(1403, 12, 30))
        // monthKey uses Latin digits, while monthLabel gives the month name with Persian digits.
        assertEquals("1403-12", PersianDate.monthKey(at(2025, 3, 20)))
        assertEquals("حوت ۱۴۰۳", PersianDate.monthLabel(at(2025, 3, 20)))
        assertEquals(30, PersianDate.dayOfMonth(at(2025, 3, 20)))
    }

    @Test fun digitRules() {
        assertEquals("۱۲۳۴", fa(1234))
        assertEquals("-۵", (-5L).fa())
        // Latin and Arabic-Indic digits both become Persian ones; toLatinDigits goes the other way
        // for both sets.
        assertEquals("کد ۰۷۸۹", "کد 07٨9".toPersianDigits())
        assertEquals("1234", "۱۲٣4".toLatinDigits())
        assertEquals("1234", digitsOnly("۱۲a-3 ٤"))
        // The Persian decimal separator counts as a point, a second point is dropped while the
        // digit after it is kept, and a comma is read as a decimal point.
        assertEquals("1.52", decimalOnly("۱٫۵.2x"))
        assertEquals("12.5", decimalOnly("12,5"))
        // afn groups thousands with commas and appends the afghani sign.
        assertEquals("۱,۲۳۴,۵۶۷ ؋", afn(1_234_567))
    }
}
