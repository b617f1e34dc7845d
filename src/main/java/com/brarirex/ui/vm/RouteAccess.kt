package com.brarirex.ui.vm

/**
 * Local route guard so that typed routes and deep links cannot open a
 * station the current login has no feature for.
 * Managers and null routes are always allowed; the routes in [ALWAYS] are
 * open to every login; any other route needs the feature mapped in [NEEDS],
 * and routes missing from the map are refused.
 */
object RouteAccess {
    private val ALWAYS = setOf(
        "login", "post_login", "home", "settings", "guide", "my_work",
        "quote_calc", "workshop_link", "search", "order_detail", "licence",
    )
    /**
     * ALWAYS is checked first, so a name listed in both sets needs no feature.
     */
    private val NEEDS = mapOf(
        "inventory" to Feature.ORDERS, "production_order" to Feature.ORDERS,
        "cutting" to Feature.CUTTING, "sewing" to Feature.SEWING,
        "review" to Feature.REVIEW, "delivery_queue" to Feature.DELIVERY,
        "board" to Feature.BOARD, "workshop_load" to Feature.BOARD,
        "finished_sales" to Feature.SALES, "new_sale" to Feature.SALES,
        "customers" to Feature.CUSTOMERS, "customer_detail" to Feature.CUSTOMERS,
        "debt_follow_up" to Feature.CUSTOMERS,
        "warehouse" to Feature.WAREHOUSE, "stock_ledger" to Feature.WAREHOUSE,
        "procurement" to Feature.PROCUREMENT, "purchase_plan" to Feature.PROCUREMENT,
        "purchase_return" to Feature.PROCUREMENT,
        "finance" to Feature.FINANCE, "reports" to Feature.FINANCE,
        "journal" to Feature.FINANCE, "recurring" to Feature.FINANCE,
        "documents" to Feature.FINANCE, "pay" to Feature.FINANCE,
        "receive" to Feature.FINANCE, "daily_trade" to Feature.FINANCE,
        "ledger" to Feature.LEDGER,
        "payroll" to Feature.PAYROLL, "performance" to Feature.PAYROLL,
        "attendance" to Feature.ATTENDANCE, "master" to Feature.MASTER,
        "action_center" to Feature.AUDIT, "audit" to Feature.AUDIT,
    )

    fun canOpen(access: Access, route: String?): Boolean {
        if (route == null || access.isManager) return true
        // Strip path arguments and query string to get the base route name.
        val base = route.substringBefore('/').substringBefore('?')
        // For "customer_detail/42?tab=debt" the base is "customer_detail", which is not in ALWAYS
        // and so needs Feature.CUSTOMERS.
        if (base in ALWAYS) return true
        // A new route must be added to ALWAYS or NEEDS, or every non-manager login is refused it.
        return access.has(NEEDS[base] ?: return false)
    }
}
