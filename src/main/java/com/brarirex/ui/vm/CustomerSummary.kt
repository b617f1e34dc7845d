/*
 * Groups a customer's orders with due and paid totals; every field defaults to empty or zero.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.Customer
import com.brarirex.data.entities.Order

data class CustomerSummary(
    val customer: Customer? = null,
    val orders: List<Order> = emptyList(),
    val totalDue: Long = 0,
    val totalPaid: Long = 0,
) {
    /**
     * Recomputed on each read: 500 due and 200 paid gives 300.
     */
    val balance: Long get() = totalDue - totalPaid
}
