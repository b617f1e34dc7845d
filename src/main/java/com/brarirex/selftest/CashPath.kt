package com.brarirex.selftest

/** یک مسیر خروج نقد و محافظ آن. */
data class CashPath(
    val name: String,
    val guard: String, // نام محافظ
    val reportsRefusal: Boolean,
)
