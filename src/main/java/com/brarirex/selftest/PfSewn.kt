/*
 * Records one sewn slice: pairs sewn, wage per pair, and its sequence stamp.
 */
package com.brarirex.selftest

data class PfSewn(val qty: Int, val unitWage: Long, val doneAt: Long)
