package com.brarirex.ui.format

import java.math.BigDecimal
import java.math.RoundingMode

/** A stock quantity in Persian digits, to three decimals at most: 2.0 → ۲, 2.5 → ۲٫۵. */
fun qtyFa(d: Double): String =
    BigDecimal(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().replace('.', '٫').toPersianDigits()
