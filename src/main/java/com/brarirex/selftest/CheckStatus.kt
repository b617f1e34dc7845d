package com.brarirex.selftest

/** وضعیت یک بازرسی. */
enum class CheckStatus { PASS, FAIL, SKIP }
