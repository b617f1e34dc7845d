package com.brarirex.ui.vm

import com.brarirex.data.PriceAdvisor
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SewingAssignment

/**
 * Per-unit sales history by design (orders with a price, a quantity and a
 * design) plus the **median** unit wage per design from priced sewing
 * assignments.
 */
internal fun pricing(
    orders: List<Order>,
    sewn: List<SewingAssignment>,
    sales: PriceAdvisor.Book,
): OrderPricing {
    // Only orders with qty > 0 pass, so the per-unit divisions never divide by zero.
    val sold = orders
        .filter { it.agreedPrice > 0 && it.qty > 0 && it.designTitle.isNotBlank() }
        .map {
            PriceAdvisor.Sold(
                design = PriceAdvisor.key(it.designTitle),
                revenuePerUnit = it.agreedPrice / it.qty,
                costPerUnit = (it.fabricPrice + it.workCost + it.sewingCost) / it.qty,
                at = it.createdAt,
            )
        }
    // When two orders share a code, the later one's design wins.
    val designOf = orders.associate { it.orderCode to PriceAdvisor.key(it.designTitle) }
    val wages = sewn
        .filter { it.unitWage > 0 }
        .groupBy { designOf[it.orderCode] }
        .mapNotNull { (design, rows) ->
            val m = PriceAdvisor.median(rows.map { it.unitWage })
            // Wages whose order code matches no order group under null and are dropped here.
            if (design != null && m != null) design to m else null
        }
        .toMap()
    // Margin and time come from the given book; only the sold history is rebuilt.
    return OrderPricing(PriceAdvisor.Book(sold, sales.margin, sales.now), wages)
}
