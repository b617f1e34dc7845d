/*
 * Totals payments per trimmed customer name, falling back to the paid order's customer when the
 * payment's own name is blank.
 */
package com.brarirex.data.repo

import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.Order

class PaidByCustomer {
    suspend operator fun invoke(payments: List<CustomerPayment>, orders: List<Order>): Map<String, Long> {
        val orderNameMap = orders.associate { it.id.toString() to it.customerName }
        return payments
            .groupBy { payment ->
                val name = payment.customerName.ifBlank { orderNameMap[payment.orderId] ?: "" }
                // Payments left without any name group under a blank key, which the final filter
                // drops.
                name.trim()
            }
            .mapValues { (_, rows) -> rows.sumOf { it.amount } }
            .filterKeys { it.isNotBlank() }
    }
}
