package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalShipping
import com.brarirex.data.entities.Order
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.stageDays

/**
 * Physical-handover tracking. Orders STORED for a named customer for at
 * least three stage-days are split by whether the customer was notified:
 * "آماده و مشتری خبر ندارد" sits WARN (nobody knows the goods are waiting);
 * "خبر دارد ولی نیامده" sits INFO.
 *
 * Age is measured with [stageDays] from [Order.stageChangedAt], falling
 * back to [Order.createdAt].
 */
internal suspend fun deliveryAlerts(
    ordersAt: Pair<List<Order>, Long>,
    notified: Map<String, Long>
): List<Alert> {
    // The timestamp travels with the order list, so every age here is measured against the same
    // moment.
    val (orders, now) = ordersAt
    // Orders without a customer name are dropped, and anything under three stage-days old is not
    // yet late.
    val waiting = orders.filter {
        it.status == "STORED" && it.customerName.isNotBlank() &&
            stageDays(it.stageChangedAt, it.createdAt, now) >= 3L
    }
    // Only the presence of the order id as a key in `notified` counts; the stored Long is not
    // read.
    val (told, untold) = waiting.partition { it.id.toString() in notified }
    return buildList {
        if (untold.isNotEmpty()) {
            // `!!` cannot fail because `untold` was just checked to be non-empty. The order with
            // the most stage-days is named.
            val worst = untold.maxByOrNull { stageDays(it.stageChangedAt, it.createdAt, now) }!!
            add(
                Alert(
                    id = "awaiting_delivery", severity = AlertSeverity.WARN,
                    icon = Icons.Default.LocalShipping,
                    title = "${fa(untold.size)} کارِ آماده و مشتری خبر ندارد",
                    detail = "قدیمی‌ترین: ${worst.customerName} — ${fa(stageDays(worst.stageChangedAt, worst.createdAt, now))} روز در انبار",
                    route = "delivery_queue"
                )
            )
        }
        if (told.isNotEmpty()) {
            // Same as above: `told` is non-empty here, so `maxByOrNull` always returns an order.
            val worst = told.maxByOrNull { stageDays(it.stageChangedAt, it.createdAt, now) }!!
            add(
                Alert(
                    id = "awaiting_pickup", severity = AlertSeverity.INFO,
                    icon = Icons.Default.LocalShipping,
                    title = "${fa(told.size)} مشتری خبر دارد ولی نیامده",
                    detail = "قدیمی‌ترین: ${worst.customerName} — ${fa(stageDays(worst.stageChangedAt, worst.createdAt, now))} روز در انبار",
                    route = "delivery_queue"
                )
            )
        }
    }
}
