package com.brarirex.lan

/**
 * Strings that already fit are returned as they are; "abcdef".cap(4) gives "abcd".
 */
private fun String.cap(n: Int): String = if (length <= n) this else take(n)
