package com.brarirex.selftest

/**
 * Every amount is a whole Long; nothing here checks sign or range.
 */
data class CycleInput(
    val fabricPrice: Long,
    val takenValue: Long,     // ارزش آنچه برده اند
    val workCost: Long,
    val wage: Long,
)
