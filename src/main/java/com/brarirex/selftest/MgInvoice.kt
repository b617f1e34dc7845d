/*
 * Value record of Long cost, revenue and profit, a nullable Int percent, and two Boolean flags.
 */
package com.brarirex.selftest

data class MgInvoice(val costTotal: Long, val revenue: Long, val profit: Long,
                     val percent: Int?, val losing: Boolean, val hasUnknownCost: Boolean)
