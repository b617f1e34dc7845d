/*
 * Checks the warnings from EntryGuard.check, their order and their suggested amounts, for a
 * payment, for a receipt and for an ordinary entry.
 */
package com.brarirex.data

import com.brarirex.data.EntryGuard.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EntryGuardTest {
    private val now = 1_000_000_000L

    @Test fun warnings() {
        val all = EntryGuard.check(
            amount = 10_000, isPayment = true, history = listOf(1_000, 1_200, 900),
            boxBalance = 5_000, owed = 3_000, recent = listOf(now - 120_000 to 10_000L), now = now,
        )
        // A 10,000 payment against a history near 1,000, a box of 5,000, a debt of 3,000 and an
        // equal entry two minutes earlier raises all four warnings in this order. The suggestions
        // are 1,000 and the 3,000 owed.
        assertEquals(listOf(Kind.AMOUNT_UNUSUAL, Kind.OVER_BALANCE, Kind.OVERPAY, Kind.DUPLICATE), all.map { it.kind })
        assertEquals(1_000L, all[0].suggestedAmount)
        assertEquals(3_000L, all[2].suggestedAmount)

        // Not a payment: no box or debt check; an old equal entry is no duplicate.
        val receipt = EntryGuard.check(10_000, false, listOf(1_000), 0, 0, listOf(now - 3_600_000 to 10_000L), now)
        assertEquals(listOf(Kind.AMOUNT_UNUSUAL), receipt.map { it.kind })

        // 1,100 is close to its history and under both the box and the debt, with no recent entry,
        // so there is no warning.
        assertTrue(EntryGuard.check(1_100, true, listOf(1_000), 5_000, 3_000, emptyList(), now).isEmpty())
    }
}
