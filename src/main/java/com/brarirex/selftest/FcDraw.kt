package com.brarirex.selftest

/** یک برداشت: از کدام کالا، چند واحد، در کدام روز. */
data class FcDraw(val name: String, val unit: String, val qty: Double, val atDay: Int)
