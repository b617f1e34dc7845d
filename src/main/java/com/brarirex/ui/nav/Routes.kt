/*
 * Holds the route names as compile-time string constants, so navigation code and
 * deskSectionForRoute compare the same literal values.
 */
package com.brarirex.ui.nav

/**
 * Each value must stay unique, since deskSectionForRoute matches by equality and a duplicated
 * string would always be caught by whichever when branch comes first.
 */
object Routes {
    /**
     * LOGIN and POST_LOGIN have no DeskSection, so deskSectionForRoute returns null for them.
     */
    const val LOGIN = "login"
    const val POST_LOGIN = "post_login"
    const val HOME = "home"
    const val ACTION_CENTER = "action_center"
    const val INVENTORY = "inventory"
    const val PROCUREMENT = "procurement"
    const val WAREHOUSE = "warehouse"
    const val STOCK_LEDGER = "stock_ledger"
    const val PRODUCTION_ORDER = "production_order"
    const val FINISHED_SALES = "finished_sales"
    const val CUSTOMERS = "customers"
    /**
     * CUSTOMER_DETAIL, like ORDER_DETAIL, maps to no section.
     */
    const val CUSTOMER_DETAIL = "customer_detail"
    const val ATTENDANCE = "attendance"
    const val PAYROLL = "payroll"
    const val PERFORMANCE = "performance"
    const val PURCHASE_PLAN = "purchase_plan"
    const val MY_WORK = "my_work"
    /**
     * PAY and RECEIVE are separate routes that resolve to the same MoneyMove section.
     */
    const val PAY = "pay"
    const val RECEIVE = "receive"
    const val DAILY_TRADE = "daily_trade"
    const val PURCHASE_RETURN = "purchase_return"
    const val NEW_SALE = "new_sale"
    const val DELIVERY_QUEUE = "delivery_queue"
    const val DEBT_FOLLOW_UP = "debt_follow_up"
    const val CUTTING = "cutting"
    const val SEWING = "sewing"
    const val REVIEW = "review"
    const val FINANCE = "finance"
    const val LEDGER = "ledger"
    const val DOCUMENTS = "documents"
    const val REPORTS = "reports"
    const val AUDIT = "audit"
    const val JOURNAL = "journal"
    const val MASTER = "master"
    const val SETTINGS = "settings"
    const val GUIDE = "guide"
    const val WORKSHOP_LOAD = "workshop_load"
    const val RECURRING = "recurring"
    const val QUOTE_CALC = "quote_calc"
    const val WORKSHOP_LINK = "workshop_link"
    const val BOARD = "board"
    const val SELF_TEST = "self_test"
    const val SAMPLE_WORKSHOP = "sample_workshop"
    const val SEARCH = "search"
    const val LICENCE = "licence"
    const val USERS = "users"
    const val ORDER_DETAIL = "order_detail"
}
