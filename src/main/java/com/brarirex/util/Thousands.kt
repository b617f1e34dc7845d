package com.brarirex.util

/** The number with a comma between each group of three digits: 1234567 gives "1,234,567". */
fun Long.withThousands(): String {
    val digits = toString().removePrefix("-")
    val grouped = digits.reversed().chunked(3).joinToString(",").reversed()
    return if (this < 0) "-$grouped" else grouped
}
