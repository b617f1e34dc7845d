package com.brarirex.ui.format

/**
 * Item-stock display helpers.
 */

/** Human state of a stock number. */
fun stockText(qty: Int): String = when {
    qty > 0 -> "موجودیِ انبار: ${qty.fa()} عدد"
    // A shortage shows as a positive count after the label, so -3 reads as کسری ۳ عدد.
    qty < 0 -> "کسری: ${(-qty).fa()} عدد"
    else -> "موجودیِ انبار: صفر"
}

/** Compact badge text for list rows. */
fun stockBadge(qty: Int): String = when {
    qty > 0 -> "موجودی: ${qty.fa()}"
    qty < 0 -> "کسری: ${(-qty).fa()}"
    else -> "موجودی: ۰"
}

fun isShortage(qty: Int): Boolean = qty < 0

/**
 * Strip a leading `[...]` label from a trimmed display name.
 *
 * When the string has no `[...]` prefix, has no closing `]`, or the prefix
 * IS the entire string, the trimmed name is returned unchanged.
 */
fun String.bareWorkerName(): String {
    val t = trim()
    if (!t.startsWith("[")) return t
    val close = t.indexOf(']')
    if (close < 0) return t
    val rest = t.substring(close + 1).trim()
    // A name that is only a label, like "[x]", keeps its label rather than becoming empty.
    return rest.ifEmpty { t }
}
