/*
 * Immutable consumption line: item name, unit, amount, per-piece flag and average price.
 */
package com.brarirex.ui.vm

data class ConsumeLine(val name: String, val unit: String, val amount: Double,
                       val perPiece: Boolean, val avgPrice: Double)
