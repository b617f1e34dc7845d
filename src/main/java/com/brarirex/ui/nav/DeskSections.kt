/*
 * Ties each DeskSection to its access rule, the route name that opens it and its Material icon,
 * all as top-level extensions in one place. A caller holding a route string goes through
 * deskSectionForRoute to get a section, can then ask allowedFor with the current Access whether to
 * let the user in, and reads icon to draw it. The three maps share no state and can be called in
 * any order. allowedFor and icon are when expressions with no else branch, so adding a DeskSection
 * value fails compilation until both place it.
 */
package com.brarirex.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.AssignmentReturn
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.AssignmentInd
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Checkroom
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.EventRepeat
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Gesture
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Monitor
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PhoneInTalk
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SpaceDashboard
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.ui.graphics.vector.ImageVector
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.Feature

/**
 * "Where am I? Where can I go?" — the navigation map, kept with what each place needs.
 */

/**
 * Who may enter a section. Managers may enter every section; everyone else needs the
 * section's feature.
 *
 * Sections the roster never touches (start-up skeleton) are denied *explicitly*.
 */
fun DeskSection.allowedFor(access: Access): Boolean = access.isManager || when (this) {
    // These ten sections return true for every Access without a feature check, so a non-manager
    // with no features still reaches them; for example Guide gives true while Cutting gives false
    // for that user.
    DeskSection.Dashboard, DeskSection.Home, DeskSection.Settings,
    DeskSection.OrderSearch, DeskSection.MyWork,
    DeskSection.WorkshopLink, DeskSection.QuoteCalc, DeskSection.Guide,
    DeskSection.Licence, DeskSection.About -> true
    // From here on each branch returns access.has for one Feature, and several sections can share
    // a Feature, so granting AUDIT opens both ActionCenter and Audit for a non-manager.
    DeskSection.ActionCenter, DeskSection.Audit -> access.has(Feature.AUDIT)
    DeskSection.Board, DeskSection.WorkshopLoad -> access.has(Feature.BOARD)
    // Inventory sits under ORDERS, not WAREHOUSE, so a user holding only WAREHOUSE gets Warehouse
    // and StockLedger but not Inventory.
    DeskSection.Inventory, DeskSection.ProductionOrder -> access.has(Feature.ORDERS)
    DeskSection.Cutting -> access.has(Feature.CUTTING)
    DeskSection.Sewing -> access.has(Feature.SEWING)
    DeskSection.Review -> access.has(Feature.REVIEW)
    DeskSection.DeliveryQueue -> access.has(Feature.DELIVERY)
    DeskSection.Warehouse, DeskSection.StockLedger -> access.has(Feature.WAREHOUSE)
    // FinishedWarehouse is gated by SALES together with NewSale rather than by WAREHOUSE.
    DeskSection.FinishedWarehouse, DeskSection.NewSale -> access.has(Feature.SALES)
    DeskSection.Procurement, DeskSection.PurchasePlan,
    DeskSection.PurchaseReturn -> access.has(Feature.PROCUREMENT)
    // FINANCE is the widest gate: one flag opens seven sections, including MoneyMove, which
    // deskSectionForRoute reaches from both the pay and receive routes.
    DeskSection.DailyTrade, DeskSection.Finance, DeskSection.MoneyMove,
    DeskSection.Documents, DeskSection.Reports, DeskSection.Journal,
    DeskSection.Recurring -> access.has(Feature.FINANCE)
    // Customers and FollowUp share CUSTOMERS, so the debt_follow_up route is open to a non-manager
    // holding CUSTOMERS even without FINANCE or LEDGER.
    DeskSection.Customers, DeskSection.FollowUp -> access.has(Feature.CUSTOMERS)
    DeskSection.Ledger -> access.has(Feature.LEDGER)
    DeskSection.Payroll, DeskSection.Performance -> access.has(Feature.PAYROLL)
    DeskSection.Attendance -> access.has(Feature.ATTENDANCE)
    DeskSection.MasterData -> access.has(Feature.MASTER)
    // Backup has a feature here but no route in deskSectionForRoute, so it cannot be reached
    // through that lookup.
    DeskSection.Backup -> access.has(Feature.BACKUP)
    // These four return false, so only a manager, through the isManager short-circuit before the
    // when, ever gets true for them.
    DeskSection.ShopProfile, DeskSection.SelfTest,
    DeskSection.SampleShop, DeskSection.Users -> false
}

/** Maps a route name to its desk section, or null when no section matches. */
fun deskSectionForRoute(route: String): DeskSection? = when (route) {
    // Matching is exact String equality on the constants in Routes, so any other text, including a
    // different case or a trailing space, falls to null; LOGIN, POST_LOGIN, CUSTOMER_DETAIL and
    // ORDER_DETAIL also give null because they have no branch.
    Routes.HOME -> DeskSection.Home
    Routes.ACTION_CENTER -> DeskSection.ActionCenter
    Routes.INVENTORY -> DeskSection.Inventory
    Routes.SEARCH -> DeskSection.OrderSearch
    Routes.MY_WORK -> DeskSection.MyWork
    Routes.CUTTING -> DeskSection.Cutting
    Routes.SEWING -> DeskSection.Sewing
    Routes.REVIEW -> DeskSection.Review
    Routes.DELIVERY_QUEUE -> DeskSection.DeliveryQueue
    Routes.FINANCE -> DeskSection.Finance
    Routes.LEDGER -> DeskSection.Ledger
    Routes.PAYROLL -> DeskSection.Payroll
    Routes.PERFORMANCE -> DeskSection.Performance
    Routes.AUDIT -> DeskSection.Audit
    Routes.JOURNAL -> DeskSection.Journal
    Routes.PROCUREMENT -> DeskSection.Procurement
    Routes.PURCHASE_PLAN -> DeskSection.PurchasePlan
    Routes.PURCHASE_RETURN -> DeskSection.PurchaseReturn
    Routes.DAILY_TRADE -> DeskSection.DailyTrade
    Routes.WAREHOUSE -> DeskSection.Warehouse
    Routes.STOCK_LEDGER -> DeskSection.StockLedger
    Routes.PRODUCTION_ORDER -> DeskSection.ProductionOrder
    // finished_sales resolves to FinishedWarehouse, as search resolves to OrderSearch, so a
    // route's name does not always match its section's name.
    Routes.FINISHED_SALES -> DeskSection.FinishedWarehouse
    Routes.NEW_SALE -> DeskSection.NewSale
    Routes.CUSTOMERS -> DeskSection.Customers
    Routes.ATTENDANCE -> DeskSection.Attendance
    Routes.DOCUMENTS -> DeskSection.Documents
    Routes.REPORTS -> DeskSection.Reports
    Routes.MASTER -> DeskSection.MasterData
    Routes.SETTINGS -> DeskSection.Settings
    Routes.GUIDE -> DeskSection.Guide
    Routes.WORKSHOP_LOAD -> DeskSection.WorkshopLoad
    Routes.RECURRING -> DeskSection.Recurring
    Routes.QUOTE_CALC -> DeskSection.QuoteCalc
    Routes.WORKSHOP_LINK -> DeskSection.WorkshopLink
    Routes.BOARD -> DeskSection.Board
    Routes.SELF_TEST -> DeskSection.SelfTest
    // sample_workshop resolves to SampleShop, another name mismatch.
    Routes.SAMPLE_WORKSHOP -> DeskSection.SampleShop
    Routes.LICENCE -> DeskSection.Licence
    Routes.USERS -> DeskSection.Users
    // Two routes, pay and receive, both resolve to MoneyMove, so a section cannot be turned back
    // into a single route one-to-one.
    Routes.PAY -> DeskSection.MoneyMove
    Routes.RECEIVE -> DeskSection.MoneyMove
    // No branch returns Dashboard, Backup, ShopProfile or About, so a caller starting from a route
    // never receives those four sections.
    Routes.DEBT_FOLLOW_UP -> DeskSection.FollowUp
    else -> null
}

/**
 * Gives the vector drawn for a section; Guide, PurchaseReturn and Journal use AutoMirrored icons,
 * which flip in right-to-left layouts, while every other branch uses Icons.Default.
 */
val DeskSection.icon: ImageVector
    get() = when (this) {
        // Dashboard gets an icon here even though no route maps to it, so a caller can draw it
        // only when it holds the section directly.
        DeskSection.Dashboard -> Icons.Default.SpaceDashboard
        DeskSection.Home -> Icons.Default.Home
        DeskSection.ActionCenter -> Icons.Default.NotificationsActive
        DeskSection.OrderSearch -> Icons.Default.Search
        DeskSection.MyWork -> Icons.Default.AssignmentInd
        DeskSection.WorkshopLink -> Icons.Default.Wifi
        DeskSection.QuoteCalc -> Icons.Default.Calculate
        DeskSection.Guide -> Icons.AutoMirrored.Filled.HelpOutline
        DeskSection.Board -> Icons.Default.Monitor
        DeskSection.Inventory -> Icons.Default.Checkroom
        DeskSection.ProductionOrder -> Icons.Default.PostAdd
        DeskSection.Cutting -> Icons.Default.ContentCut
        DeskSection.Sewing -> Icons.Default.Gesture
        DeskSection.Review -> Icons.Default.FactCheck
        DeskSection.DeliveryQueue -> Icons.Default.LocalShipping
        DeskSection.Warehouse -> Icons.Default.Warehouse
        DeskSection.StockLedger -> Icons.Default.History
        DeskSection.FinishedWarehouse -> Icons.Default.Sell
        DeskSection.NewSale -> Icons.Default.PointOfSale
        DeskSection.Procurement -> Icons.Default.ShoppingCart
        DeskSection.PurchasePlan -> Icons.Default.AddShoppingCart
        DeskSection.PurchaseReturn -> Icons.AutoMirrored.Filled.AssignmentReturn
        DeskSection.Finance -> Icons.Default.Payments
        DeskSection.Ledger -> Icons.Default.AccountBalance
        // MoneyMove shows one icon whether it was reached through pay or receive.
        DeskSection.MoneyMove -> Icons.Default.CurrencyExchange
        DeskSection.DailyTrade -> Icons.Default.SwapHoriz
        DeskSection.FollowUp -> Icons.Default.PhoneInTalk
        DeskSection.Journal -> Icons.AutoMirrored.Filled.MenuBook
        DeskSection.Payroll -> Icons.Default.Badge
        DeskSection.Attendance -> Icons.Default.Fingerprint
        DeskSection.Performance -> Icons.Default.WorkspacePremium
        DeskSection.Customers -> Icons.Default.Group
        DeskSection.Audit -> Icons.Default.Policy
        DeskSection.Documents -> Icons.Default.Description
        DeskSection.SampleShop -> Icons.Default.Science
        DeskSection.SelfTest -> Icons.Default.HealthAndSafety
        DeskSection.Recurring -> Icons.Default.EventRepeat
        DeskSection.WorkshopLoad -> Icons.Default.Speed
        DeskSection.Reports -> Icons.Default.Assessment
        DeskSection.MasterData -> Icons.Default.Tune
        DeskSection.Users -> Icons.Default.ManageAccounts
        DeskSection.Settings -> Icons.Default.Settings
        DeskSection.Backup -> Icons.Default.Backup
        DeskSection.ShopProfile -> Icons.Default.Storefront
        DeskSection.Licence -> Icons.Default.VerifiedUser
        DeskSection.About -> Icons.Default.Info
    }
