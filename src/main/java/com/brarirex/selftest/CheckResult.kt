package com.brarirex.selftest

/** نتیجهٔ یک بازرسی. */
data class CheckResult(
    val group: String,
    val name: String,
    val status: CheckStatus,
    val detail: String,
)
