/*
 * Value record with a Long at, a text refId, and separate Long debit and credit amounts.
 */
package com.brarirex.selftest

data class LedgerRow(val at: Long, val refId: String, val debit: Long, val credit: Long)
