/*
 * Round-trips nested JSON through LanJson: the written map must parse back with its key order,
 * equal values (integers as Long, 2.5 as Double, null kept inside lists) and the same text when
 * written again, while each malformed input must throw.
 */
package com.brarirex.lan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LanJsonTest {
    @Test fun roundTripKeepsKeyOrderAndRefusesMalformed() {
        val value = linkedMapOf<String, Any?>(
            "z" to 1L, "a" to "خیاط \"q\"\n\u0001", "m" to listOf(true, null, 2.5, mapOf("k" to -7L)),
        )
        val text = LanJson.write(value)
        val back = LanJson.parseObject(text)!!
        assertEquals(listOf("z", "a", "m"), back.keys.toList())
        assertEquals(value, back)
        assertEquals(text, LanJson.write(back))
        // The bad inputs are empty text, an unclosed object, a missing value, a trailing comma,
        // trailing text, an unknown escape, a leading zero and 100 nested arrays.
        for (bad in listOf("", "{", "{\"a\":}", "[1,]", "{\"a\":1} x", "\"\\x\"", "01", "[".repeat(100) + "]".repeat(100))) {
            assertTrue(bad, runCatching { LanJson.parse(bad) }.isFailure)
        }
        // parseObject returns null for valid JSON whose top level is not an object, rather than
        // throwing.
        assertNull(LanJson.parseObject("[1]"))
    }
}
