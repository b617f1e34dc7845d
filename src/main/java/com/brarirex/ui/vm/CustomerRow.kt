/*
 * Pairs a customer with their order count and a Long balance.
 */
package com.brarirex.ui.vm

import com.brarirex.data.entities.Customer

data class CustomerRow(val customer: Customer, val ordersCount: Int, val balance: Long)
