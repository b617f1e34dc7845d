/*
 * Value record of a Long profit, a nullable Int percent, and two Boolean flags.
 */
package com.brarirex.selftest

data class MgLine(val profit: Long, val percent: Int?, val losing: Boolean, val unknownCost: Boolean)
