/*
 * Value record of an item id, stock and qty counts, and a Long unitPrice.
 */
package com.brarirex.selftest

data class LineFact(val itemId: Long, val stock: Int, val qty: Int, val unitPrice: Long)
