/*
 * Value record holding three Long amounts: prepay, cash and credit; equality compares all three
 * fields.
 */
package com.brarirex.selftest

data class MoneySplit(val prepay: Long, val cash: Long, val credit: Long)
