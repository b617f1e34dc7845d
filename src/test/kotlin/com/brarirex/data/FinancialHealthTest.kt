/*
 * Checks FinancialHealth.snapshot: days of cash cover, the change in sales, the signals raised
 * with their values, the overall level, and what an all-zero snapshot reports.
 */
package com.brarirex.data

import com.brarirex.data.FinancialHealth.Kind
import com.brarirex.data.FinancialHealth.Level
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class FinancialHealthTest {
    @Test fun signalsCoverAndLevel() {
        // 3,000 cash against 1,000 a day of expense; debts above cash and receivables; sales down 30 %.
        val bad = FinancialHealth.snapshot(
            cash = 3_000, receivables = 0, payables = 5_000, stockValue = 10_000,
            expense30 = 30_000, sales30 = 700, prevSales30 = 1_000,
        )
        // 3,000 cash at 30,000 / 30 = 1,000 a day of expense gives 3 days. Sales of 700 against
        // 1,000 give -30.
        assertEquals(3, bad.coverDays)
        assertEquals(-30, bad.salesChangePct)
        assertEquals(Level.DANGER, bad.level)
        assertEquals(
            listOf(Signal(Kind.DEBT_OVER_CASH_AND_RECEIVABLE, 0), Signal(Kind.COVER_SHORT, 3), Signal(Kind.SALES_DROP, 30)),
            bad.signals,
        )

        // 20,000 cash at 1,000 a day gives 20 days of cover, which is only COVER_LOW. With flat
        // sales and no debt, the level is WATCH.
        val watch = FinancialHealth.snapshot(20_000, 0, 0, 0, 30_000, 1_000, 1_000)
        assertEquals(listOf(Signal(Kind.COVER_LOW, 20)), watch.signals)
        assertEquals(Level.WATCH, watch.level)

        // 10,000,000 cash at 1 a day would give 10,000,000 days; the reported value is 999.
        assertEquals(999, FinancialHealth.snapshot(10_000_000, 0, 0, 0, 30, 0, 0).coverDays)

        // With no figures at all there is no cover or sales change, hasData is false, and the
        // level is still GOOD.
        val quiet = FinancialHealth.snapshot(0, 0, 0, 0, 0, 0, 0)
        assertNull(quiet.coverDays)
        assertNull(quiet.salesChangePct)
        assertFalse(quiet.hasData)
        assertEquals(Level.GOOD, quiet.level)
    }

    /**
     * Named like the constructor so the expected signal lists read short.
     */
    private fun Signal(kind: Kind, value: Int) = FinancialHealth.Signal(kind, value)
}
