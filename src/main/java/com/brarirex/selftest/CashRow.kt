package com.brarirex.selftest

/** یک انتقال خام. */
data class CashRow(
    val type: String,
    val amount: Long,
    val category: String,
)
