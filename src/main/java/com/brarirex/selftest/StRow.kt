/*
 * Holds one row's debit and credit amounts, both as whole Long values.
 */
package com.brarirex.selftest

data class StRow(val debit: Long, val credit: Long)
