/*
 * Holds quantity, value and average, all mutable; avg is stored, not derived from the others.
 */
package com.brarirex.selftest

data class StockRow(var qty: Int, var value: Long, var avg: Long)
