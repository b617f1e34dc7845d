/*
 * Holds a quantity and its value, both mutable so they can change in place.
 */
package com.brarirex.selftest

data class StockFact(var qty: Int, var value: Long)
