/*
 * Maps each order code to its design's code by matching trimmed titles; unmatched orders get an
 * empty string.
 */
package com.brarirex.data.repo

import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.Order

class DesignCodeByOrder {
    suspend operator fun invoke(orders: List<Order>, designs: List<DesignItem>): Map<String, String> {
        // Designs with blank codes are dropped, and when titles repeat, the last design's code
        // wins.
        val codeByTitle = designs.filter { it.code.isNotBlank() }.associate { it.title.trim() to it.code.trim() }
        return orders.associate { order -> order.orderCode to (codeByTitle[order.designTitle.trim()] ?: "") }
    }
}
