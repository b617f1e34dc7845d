package com.brarirex.ui.format

import com.brarirex.util.withThousands

/**
 * Money and number display helpers.
 *
 * [afn] = thousands-separated value followed by the AFN sign, in Persian digits.
 * [afnBare] = thousands-separated number with no sign, in Persian digits.
 */
fun Long.afn(): String = "${this.withThousands()} ؋".toPersianDigits()

/**
 * Same text as afn, minus the space and trailing sign.
 */
fun Long.afnBare(): String = this.withThousands().toPersianDigits()

@JvmName("afnOf")
fun afn(amount: Long): String = amount.afn()
