/*
 * Checks that StockLabel codes decode back to their id, even with spaces, lower case and Persian
 * digits, and that altered or foreign text decodes to null.
 */
package com.brarirex.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class StockLabelTest {
    @Test fun roundTripAndForeignTextRefused() {
        for (id in listOf(0L, 7L, 123_456_789L)) assertEquals(id, StockLabel.decode(StockLabel.encode(id)))
        // typed with Persian digits and lower case
        assertEquals(7L, StockLabel.decode(" st-۷-۵ "))
        val code = StockLabel.encode(123)
        // Changing only the number in an issued code is refused.
        assertNull(StockLabel.decode(code.replace("123", "124")))
        assertNull(StockLabel.decode("https://example.com/x"))
        assertNull(StockLabel.decode(""))
    }
}
