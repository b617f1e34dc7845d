/*
 * Bundles a salary calculation's cash, deduction, balance, advance and expense figures.
 */
package com.brarirex.selftest

data class SalaryResult(
    val cashOut: Long,
    val deducted: Long,
    val employeeBalance: Long,
    val advanceLeft: Long,
    val expense: Long,
    val unbalanced: Boolean,
)
