/*
 * Desk splits the window into a 250 dp side list and a pane that takes the rest of the width. The
 * list walks DeskGroup in declaration order. For each group it shows a header and the sections
 * that belong to it, that have a screen here, and that the current access allows; groups with none
 * are dropped. Clicking a row calls nav.open, and DeskPane then picks a screen from nav.route and
 * nav.section. Most screens get their view model from rememberViewModel, so it is made when the
 * screen appears and cleared when it leaves. The new-sale and auth objects come from Services
 * instead and outlive any one screen.
 */
package com.brarirex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brarirex.lan.DesktopLanHost
import com.brarirex.lan.LanHub
import com.brarirex.lan.HubSessions
import com.brarirex.ui.nav.DeskGroup
import com.brarirex.ui.nav.DeskSection
import com.brarirex.ui.nav.Nav
import com.brarirex.ui.nav.allowedFor
import com.brarirex.ui.nav.icon
import com.brarirex.ui.nav.Routes
import com.brarirex.ui.screens.CuttingScreen
import com.brarirex.ui.screens.SelfTestScreen
import com.brarirex.ui.vm.SelfTestViewModel
import com.brarirex.ui.screens.LicenceScreen
import com.brarirex.ui.screens.MasterDataScreen
import com.brarirex.ui.screens.OrderDetailScreen
import com.brarirex.ui.screens.ProductionOrderScreen
import com.brarirex.ui.screens.QuoteCalcScreen
import com.brarirex.prefs.BackupPrefs
import com.brarirex.ui.screens.ActionCenterScreen
import com.brarirex.ui.screens.AuditScreen
import com.brarirex.ui.screens.DashboardScreen
import com.brarirex.ui.screens.HomeScreen
import com.brarirex.ui.screens.LedgerScreen
import com.brarirex.ui.screens.ReportsScreen
import com.brarirex.licence.LicenceGate
import com.brarirex.ui.screens.ProcurementScreen
import com.brarirex.ui.screens.PurchasePlanScreen
import com.brarirex.ui.screens.PurchaseReturnScreen
import com.brarirex.ui.screens.StockLedgerScreen
import com.brarirex.ui.screens.WarehouseScreen
import com.brarirex.ui.components.accountName
import com.brarirex.ui.screens.DeliveryQueueScreen
import com.brarirex.ui.screens.MyWorkScreen
import com.brarirex.ui.screens.PerformanceScreen
import com.brarirex.ui.screens.ReviewScreen
import com.brarirex.ui.screens.CustomerDetailScreen
import com.brarirex.ui.screens.CustomersScreen
import com.brarirex.ui.screens.FinanceScreen
import com.brarirex.ui.screens.FinishedWarehouseScreen
import com.brarirex.ui.screens.FollowUpScreen
import com.brarirex.ui.screens.MoneyMoveScreen
import com.brarirex.ui.screens.NewSaleScreen
import com.brarirex.ui.screens.RecurringScreen
import com.brarirex.ui.screens.AttendanceScreen
import com.brarirex.ui.screens.PayrollScreen
import com.brarirex.ui.screens.SettingsScreen
import com.brarirex.ui.screens.SampleWorkshopScreen
import com.brarirex.ui.vm.SampleWorkshopViewModel
import com.brarirex.ui.screens.BackupScreen
import com.brarirex.ui.screens.BackupPart
import com.brarirex.Ledger
import com.brarirex.ui.screens.ShopProfileScreen
import com.brarirex.ui.screens.SewingScreen
import com.brarirex.ui.screens.UsersScreen
import com.brarirex.ui.screens.AboutPane
import com.brarirex.ui.screens.GuideScreen
import com.brarirex.ui.screens.WorkshopLoadScreen
import com.brarirex.ui.screens.WorkshopLinkRoute
import com.brarirex.ui.vm.HubAdminViewModel
import com.brarirex.ui.vm.HubClientViewModel
import com.brarirex.ui.vm.WorkshopLinkViewModel
import kotlinx.coroutines.flow.first
import com.brarirex.ui.vm.CurrentAccess
import kotlinx.coroutines.flow.map
import com.brarirex.ui.vm.DeliveryQueueViewModel
import com.brarirex.ui.vm.CuttingViewModel
import com.brarirex.ui.vm.LicenceViewModel
import com.brarirex.ui.vm.MasterDataViewModel
import com.brarirex.ui.vm.OrderDetailViewModel
import com.brarirex.ui.vm.ProductionViewModel
import com.brarirex.util.uuidOf
import com.brarirex.ui.vm.ActionCenterViewModel
import com.brarirex.ui.vm.AuditViewModel
import com.brarirex.ui.vm.DashboardStats
import com.brarirex.ui.vm.HomeViewModel
import com.brarirex.ui.vm.HubDashboardViewModel
import com.brarirex.ui.vm.LedgerViewModel
import com.brarirex.ui.vm.ReportsViewModel
import com.brarirex.ui.vm.dashboardStatsFlow
import com.brarirex.ui.vm.ProcurementViewModel
import com.brarirex.ui.vm.PurchasePlanViewModel
import com.brarirex.ui.vm.PurchaseReturnViewModel
import com.brarirex.ui.vm.WarehouseViewModel
import com.brarirex.ui.vm.MyWorkViewModel
import com.brarirex.ui.vm.PerformanceViewModel
import com.brarirex.ui.vm.ReviewViewModel
import com.brarirex.ui.vm.SewingViewModel
import com.brarirex.ui.vm.WorkshopLoadViewModel
import com.brarirex.ui.vm.CustomerDetailViewModel
import com.brarirex.ui.vm.CustomersViewModel
import com.brarirex.ui.vm.FinanceViewModel
import com.brarirex.ui.vm.FinishedSaleViewModel
import com.brarirex.ui.vm.FollowUpViewModel
import com.brarirex.ui.vm.MoneyMoveViewModel
import com.brarirex.ui.vm.RecurringViewModel
import com.brarirex.ui.vm.AttendanceViewModel
import com.brarirex.ui.vm.PayrollViewModel
import com.brarirex.ui.vm.BreakTimeViewModel

/** Sections with no screen in this program (their rows go to linked devices, or nothing shows them): not listed. */
private val NO_SCREEN = setOf(
    DeskSection.Board, DeskSection.Inventory, DeskSection.OrderSearch,
    DeskSection.DailyTrade, DeskSection.Journal, DeskSection.Documents,
)

/** The desk: the side list of the sections this login may enter, and the pane of the chosen one. */
@Composable
fun Desk(nav: Nav, services: Services) {
    // Read once per composition and compared to each row to mark the selected one.
    val current = nav.section
    Row(Modifier.fillMaxSize()) {
        Surface(Modifier.width(250.dp).fillMaxHeight(), color = MaterialTheme.colorScheme.surfaceVariant) {
            LazyColumn(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                DeskGroup.entries.forEach { group ->
                    val sections = DeskSection.entries.filter { it.group == group && it !in NO_SCREEN && it.allowedFor(CurrentAccess.value) }
                    // Skips the group entirely, so no header appears without rows under it.
                    if (sections.isEmpty()) return@forEach
                    // Headers are keyed by the group and rows by the section; these are values of
                    // different enum types, so the keys in the one LazyColumn cannot collide.
                    item(key = group) {
                        Text(
                            group.title, style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(start = 8.dp, top = 12.dp, bottom = 4.dp),
                        )
                    }
                    // Each row is keyed by its section so its state follows it if the visible set
                    // changes, and it is highlighted when it equals the current section.
                    items(sections, key = { it }) { section -> DeskItem(section, section == current) { nav.open(section) } }
                }
            }
        }
        // weight(1f) gives the pane all the width left after the fixed side list.
        Box(Modifier.weight(1f).fillMaxHeight()) { DeskPane(nav, services) }
    }
}

/**
 * One side-list row: icon and title, filled with primaryContainer when selected and transparent
 * otherwise.
 */
@Composable
private fun DeskItem(section: DeskSection, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
    // Clip comes before background and clickable, so the highlight and the click ripple share the
    // rounded shape; padding comes last, so the padded area is clickable too.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(bg).clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The icon is decorative (null description); the title beside it names the row.
        Icon(section.icon, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(section.title, style = MaterialTheme.typography.bodyMedium)
    }
}

/** The chosen section's screen. */
@Composable
fun DeskPane(nav: Nav, services: Services) {
    val section = nav.section
    // Shared by screens that open an order, and builds the route ORDER_DETAIL/<id>; the trailing
    // Unit makes the lambda return Unit whatever nav.go returns.
    val openOrder = { id: String -> nav.go("${Routes.ORDER_DETAIL}/$id"); Unit }
    // The order-detail route is checked before the section, so it takes over the pane whichever
    // section is current, and the early return skips the section dispatch.
    if (nav.route.startsWith("${Routes.ORDER_DETAIL}/")) {
        // Takes everything after the first slash of the route as the order id.
        val id = nav.route.substringAfter('/')
        // Keyed on the id, so opening a different order builds a fresh view model instead of
        // reusing the last one.
        return OrderDetailScreen(rememberViewModel(id) { OrderDetailViewModel(services.repo, uuidOf(id)) }, nav::back)
    }
    when (section) {
        // The backup part is passed only when this login may enter the Backup section, and null
        // hides it. The trailing lambda signs out by resetting the route to LOGIN, which makes App
        // show the login screen.
        DeskSection.Settings -> SettingsScreen(services.auth, nav::back,
            if (DeskSection.Backup.allowedFor(CurrentAccess.value)) { { BackupPart(services.repo.db, Ledger.file, services.settings) } } else null,
        ) { nav.reset(Routes.LOGIN) }
        DeskSection.Users -> UsersScreen(services.auth, nav::back)
        DeskSection.ShopProfile -> ShopProfileScreen(services.settings, nav::back)
        // Also gets the settings directly, besides its view model.
        DeskSection.SampleShop ->
            SampleWorkshopScreen(rememberViewModel { SampleWorkshopViewModel(services.repo) }, services.settings, nav::back)
        // Takes the database, the ledger file and the settings rather than a view model.
        DeskSection.Backup -> BackupScreen(services.repo.db, Ledger.file, services.settings, nav::back)
        DeskSection.SelfTest -> SelfTestScreen(rememberViewModel { SelfTestViewModel(services.repo) }, nav::back)
        DeskSection.Licence -> LicenceScreen(rememberViewModel { LicenceViewModel(services.settings) }, nav::back)
        // The second argument jumps to the procurement route; openOrder opens an order's detail
        // pane.
        DeskSection.ProductionOrder ->
            ProductionOrderScreen(rememberViewModel { ProductionViewModel(services.repo) }, { nav.go(Routes.PROCUREMENT) }, openOrder, nav::back)
        DeskSection.Cutting -> CuttingScreen(rememberViewModel { CuttingViewModel(services.repo) }, openOrder, nav::back)
        DeskSection.MasterData -> MasterDataScreen(rememberViewModel { MasterDataViewModel(services.repo) }, nav::back)
        // Needs no view model or data source, only the way back.
        DeskSection.QuoteCalc -> QuoteCalcScreen(nav::back)
        // The hub view model sees only whether the shared LAN hub is serving, mapped from its
        // state flow. The stats flow is built once by remember, and DashboardStats() is shown
        // until its first value. nav::go lets the screen open other routes.
        DeskSection.Dashboard -> DashboardScreen(
            rememberViewModel { HubDashboardViewModel(services.repo, services.settings, hubServing = LanHub.shared.state.map { it.serving }) },
            remember { dashboardStatsFlow(services.repo) }.collectAsState(DashboardStats()), nav::go, nav::back,
        )
        DeskSection.Home -> HomeScreen(rememberViewModel { HomeViewModel(services.repo) }, nav::go, nav::back)
        DeskSection.ActionCenter -> ActionCenterScreen(
            rememberViewModel { ActionCenterViewModel(services.repo).apply { setLastBackup(BackupPrefs.lastAuto(services.settings)) } },
            nav::go, nav::back,
        )
        DeskSection.Reports -> ReportsScreen(rememberViewModel { ReportsViewModel(services.repo) }, nav::back)
        DeskSection.Ledger -> LedgerScreen(rememberViewModel { LedgerViewModel(services.repo) }, nav::back)
        DeskSection.Audit -> AuditScreen(rememberViewModel { AuditViewModel(services.repo) }, nav::back)
        DeskSection.Guide -> GuideScreen(onBack = nav::back)
        DeskSection.About -> AboutPane()
        // The licence status may be null before it is known, and null counts as writable: null !=
        // false is true. Only an explicit canWrite of false makes the warehouse read-only.
        DeskSection.Warehouse -> WarehouseScreen(
            rememberViewModel { WarehouseViewModel(services.repo) },
            LicenceGate.status.collectAsState().value?.canWrite != false, nav::back,
        )
        // remember keeps one flow while this branch stays composed, so recomposition does not
        // start a new query; it takes no view model.
        DeskSection.StockLedger -> StockLedgerScreen(remember { services.repo.observeStockMovementsSince(0) }, nav::back)
        DeskSection.Procurement -> ProcurementScreen(rememberViewModel { ProcurementViewModel(services.repo) }, nav::back)
        DeskSection.PurchasePlan -> PurchasePlanScreen(rememberViewModel { PurchasePlanViewModel(services.repo) }, nav::back)
        DeskSection.PurchaseReturn -> PurchaseReturnScreen(rememberViewModel { PurchaseReturnViewModel(services.repo) }, nav::back)
        DeskSection.Sewing -> SewingScreen(rememberViewModel { SewingViewModel(services.repo) }, nav::back)
        DeskSection.Review -> ReviewScreen(rememberViewModel { ReviewViewModel(services.repo) }, nav::back)
        DeskSection.DeliveryQueue -> DeliveryQueueScreen(rememberViewModel { DeliveryQueueViewModel(services.repo) }, nav::back)
        // The account name is taken from the auth state once, when the view model is built.
        DeskSection.MyWork -> MyWorkScreen(rememberViewModel { MyWorkViewModel(services.repo, accountName(services.auth.ui.value)) }, nav::back)
        DeskSection.WorkshopLoad -> WorkshopLoadScreen(rememberViewModel { WorkshopLoadViewModel(services.repo) }, nav::back)
        DeskSection.Performance -> PerformanceScreen(rememberViewModel { PerformanceViewModel(services.repo) }, nav::back)
        // Stock picked here is added to the shared services.newSale, which outlives this screen,
        // so the lines stay on the invoice across sections; the count shown is that invoice's
        // current line count.
        DeskSection.FinishedWarehouse -> FinishedWarehouseScreen(
            rememberViewModel { FinishedSaleViewModel(services.repo) }, nav::back,
            onOpenInvoice = { nav.go(Routes.NEW_SALE) }, onAddToInvoice = services.newSale::addStock,
            invoiceCount = services.newSale.ui.collectAsState().value.lines.size,
        )
        // Uses the shared view model directly rather than rememberViewModel, so leaving this
        // section does not clear the invoice being written.
        DeskSection.NewSale -> NewSaleScreen(services.newSale, nav::back)
        // key and rememberViewModel are both keyed on the route, so a route change that keeps this
        // section disposes the old screen and view model and builds new ones; the flag is true
        // only for Routes.PAY.
        DeskSection.MoneyMove -> key(nav.route) {
            MoneyMoveScreen(rememberViewModel(nav.route) { MoneyMoveViewModel(services.repo) }, nav.route == Routes.PAY, nav::back)
        }
        // Picking a customer opens the detail route with that customer's id.
        DeskSection.Customers -> CustomersScreen(rememberViewModel { CustomersViewModel(services.repo) }, nav::back) {
            nav.go("${Routes.CUSTOMER_DETAIL}/$it")
        }
        DeskSection.FollowUp -> FollowUpScreen(rememberViewModel { FollowUpViewModel(services.repo) }, nav::back)
        DeskSection.Finance -> FinanceScreen(rememberViewModel { FinanceViewModel(services.repo) }, nav::back)
        DeskSection.Recurring -> RecurringScreen(rememberViewModel { RecurringViewModel(services.repo) }, nav::back)
        // Payroll gets the settings both in its view model and directly.
        DeskSection.Payroll -> PayrollScreen(rememberViewModel { PayrollViewModel(services.repo, services.settings) }, services.settings, nav::back)
        // Two view models, each in its own store, both cleared when this section leaves.
        DeskSection.Attendance -> AttendanceScreen(
            rememberViewModel { AttendanceViewModel(services.repo) }, rememberViewModel { BreakTimeViewModel(services.repo) }, nav::back,
        )
        // With no section, only a customer-detail route shows anything, and any other route leaves
        // the pane empty.
        null -> if (nav.route.startsWith("${Routes.CUSTOMER_DETAIL}/")) {
            // A non-numeric id falls back to 0: a route ending in /12 gives 12, and one ending in
            // /abc gives 0.
            val id = nav.route.substringAfter('/').toLongOrNull() ?: 0L
            // Keyed on the id so each customer gets its own view model; picking an order from the
            // customer opens its detail route.
            CustomerDetailScreen(rememberViewModel(id) { CustomerDetailViewModel(services.repo, id) }, nav::back) {
                nav.go("${Routes.ORDER_DETAIL}/$it")
            }
        }
        // Three view models share the one screen: the workshop link with a desktop LAN host over
        // the database, the hub client, and the hub admin.
        DeskSection.WorkshopLink -> WorkshopLinkRoute(
            rememberViewModel { WorkshopLinkViewModel(services.settings, services.repo, DesktopLanHost(services.repo.db)) },
            rememberViewModel {
                // The hub client gets a suspend check that waits for the first list of all orders
                // and reports whether it holds any.
                HubClientViewModel(HubSessions.of(services.settings, "desktop"), services.settings,
                    { services.repo.observeAllOrders().first().isNotEmpty() })
            },
            CurrentAccess.value, nav::back, rememberViewModel { HubAdminViewModel(services.repo) },
        )
        else -> Box(Modifier.fillMaxSize().padding(24.dp)) {
            // Any section without its own branch above shows only its title as a heading.
            Text(section?.title ?: "", style = MaterialTheme.typography.headlineSmall)
        }
    }
}
