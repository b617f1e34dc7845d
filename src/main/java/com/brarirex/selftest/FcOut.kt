/*
 * Immutable data class holding a name, a per-day Double, an optional day count (daysLeft may be
 * null) and two Boolean flags.
 */
package com.brarirex.selftest

data class FcOut(
    val name: String,
    val perDay: Double,
    val daysLeft: Int?,
    val belowMin: Boolean,
    val urgent: Boolean,
)
