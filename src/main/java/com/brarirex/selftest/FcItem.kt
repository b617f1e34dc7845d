/*
 * Holds an item's name, unit and amount, with minLevel defaulting to 0.0.
 */
package com.brarirex.selftest

data class FcItem(val name: String, val unit: String, val amount: Double, val minLevel: Double = 0.0)
