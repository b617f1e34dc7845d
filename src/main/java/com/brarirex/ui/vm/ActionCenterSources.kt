/*
 * Builds inputs for the Action Center: a warning alert while worker requests wait for approval,
 * and a product insights summary recomputed from finished stock, sales and clock ticks.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Smartphone

import com.brarirex.data.ProductInsights
import com.brarirex.data.repo.Repo
import com.brarirex.ui.format.fa

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Workshop requests sent from workers' phones. They are not recorded until
 * they are approved, so users who see requests get a warning while any wait.
 */
fun pendingRequestsAlert(count: Int, access: Access): Alert? {
    // Returns no alert when nothing is pending or the access cannot see requests, so callers can
    // drop null results.
    if (count <= 0 || !WorkshopLinkAccess.seesRequests(access)) return null
    return Alert(
        id = "pending_requests",
        severity = AlertSeverity.WARN,
        icon = Icons.Default.Smartphone,
        title = "${fa(count)} درخواست از گوشیِ کارگران منتظرِ تأیید است",
        detail = "ورود، خروج و «تمام شد»ِ کارگر تا تأیید نشود ثبت نمی‌شود — در «کارگاهِ وصل» تأیید یا رد کنید.",
        route = "workshop_link",
    )
}

private const val DELIVERY_WAIT_DAYS = 3

/**
 * Reruns the analysis whenever stock, sales or the clock emits; each sale counts only the units
 * kept, so qty 5 with 2 returned becomes 3.
 */
fun productInsightsFlow(
    repo: Repo,
    now: Flow<Long> = clockTicks(),
): Flow<ProductInsights.Summary> =
    combine(repo.observeFinishedStock(), repo.observeFinishedSales(), now) { stock, sales, at ->
        ProductInsights.analyze(
            stock = stock.map { ProductInsights.Stock(it.name, it.size, it.qty, it.totalValue, it.updatedAt) },
            sales = sales.map { ProductInsights.Sale(it.productName, it.size, it.qty - it.returnedQty, it.createdAt) },
            at = at,
        )
    }
