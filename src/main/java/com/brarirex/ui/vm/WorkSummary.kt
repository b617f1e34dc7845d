/*
 * Holds one entry's total worked minutes and count of days worked.
 */
package com.brarirex.ui.vm

data class WorkSummary(
    val name: String,
    val totalMinutes: Long,
    val daysWorked: Int,
)
