package com.brarirex.ui.format

/** A whole number in Persian digits, with no grouping. */
fun fa(n: Int): String = n.toString().toPersianDigits()

fun fa(n: Long): String = n.toString().toPersianDigits()

@JvmName("faOfInt")
fun Int.fa(): String = fa(this)

@JvmName("faOfLong")
fun Long.fa(): String = fa(this)

/** Latin (0–9) and Arabic-Indic (٠–٩) digits become Persian (۰–۹); other characters stay. */
fun String.toPersianDigits(): String = map {
    when (it) {
        in '0'..'9' -> '۰' + (it - '0')
        in '٠'..'٩' -> '۰' + (it - '٠')
        else -> it
    }
}.joinToString("")

@JvmName("persianDigitsOf")
fun toPersianDigits(s: String): String = s.toPersianDigits()

/** Persian (۰–۹) and Arabic-Indic (٠–٩) digits become Latin (0–9); other characters stay. */
fun String.toLatinDigits(): String = map {
    when (it) {
        in '۰'..'۹' -> '0' + (it - '۰')
        in '٠'..'٩' -> '0' + (it - '٠')
        else -> it
    }
}.joinToString("")

/** Only the digits of [s], in Latin form: "۱۲a3" gives "123". */
fun digitsOnly(s: String): String = s.toLatinDigits().filter { it in '0'..'9' }

@JvmName("digitsOnlyOf")
fun String.digitsOnly(): String = digitsOnly(this)

/** Digits and the first decimal point of [s], in Latin form; '٫' and ',' count as the point. */
fun decimalOnly(s: String): String {
    val out = StringBuilder()
    for (c in s.toLatinDigits()) {
        when {
            c in '0'..'9' -> out.append(c)
            (c == '.' || c == '٫' || c == ',') && '.' !in out -> out.append('.')
        }
    }
    return out.toString()
}
