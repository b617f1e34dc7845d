package com.brarirex.selftest

/** جریان نقد یک بازه. */
data class CashFlow(
    val income: Long,
    val expense: Long,
    val internalMoves: Long,
    val byCategory: List<Pair<String, Long>>,
) { val net: Long get() = income - expense }
