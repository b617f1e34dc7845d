/*
 * Checks points around the end of an 8-hour shift starting at 0: true at 15 minutes before and at
 * 3 hours after the end, false at 16 minutes before and at 4 hours after.
 */
package com.brarirex.data

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ShiftPolicyTest {
    @Test fun nearShiftEndWindow() {
        val min = 60_000L
        val end = 8 * 60 * min
        assertFalse(ShiftPolicy.nearShiftEnd(0, end - 16 * min))
        assertTrue(ShiftPolicy.nearShiftEnd(0, end - 15 * min))
        assertTrue(ShiftPolicy.nearShiftEnd(0, end + 3 * 60 * min))
        assertFalse(ShiftPolicy.nearShiftEnd(0, end + 4 * 60 * min))
    }
}
