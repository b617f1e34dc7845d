package com.brarirex.data

import com.brarirex.ui.format.toLatinDigits

/**
 * The code on a shelf label: `ST-<id>-<check digit>`, short enough to type. Any other text, or a
 * code whose check digit does not match, decodes to null.
 */
object StockLabel {

    private const val PREFIX = "ST-"
    private val SHAPE = Regex("ST-(\\d{1,18})-(\\d)")

    fun encode(id: Long): String = "$PREFIX$id-${check(id.toString())}"

    /** Typed Persian digits and lower case are accepted. */
    fun decode(text: String): Long? {
        val m = SHAPE.matchEntire(text.trim().toLatinDigits().uppercase()) ?: return null
        val (digits, c) = m.destructured
        if (check(digits) != c.toInt()) return null
        return digits.toLongOrNull()
    }

    /** Luhn check digit: catches a mistyped digit and most swapped neighbours. */
    private fun check(digits: String): Int {
        var sum = 0
        digits.reversed().forEachIndexed { i, ch ->
            var d = ch - '0'
            if (i % 2 == 0) { d *= 2; if (d > 9) d -= 9 }
            sum += d
        }
        return (10 - sum % 10) % 10
    }
}
