package com.brarirex.selftest

/**
 * Pairs a check-in time with a nullable check-out, so the end may be absent.
 */
data class Shift(val checkIn: Long, val checkOut: Long?)
