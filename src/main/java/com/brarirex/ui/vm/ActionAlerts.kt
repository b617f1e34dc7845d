/*
 * Joins many repository flows and a clock into one stream of action-centre states. ActionAlerts
 * sorts its sources into five groups: a core of four alert flows, payroll, low stock, backup age,
 * and a rest of five more. It then merges the five groups into one ActionCenterUi.
 * LowStockAlertsCollector turns reorder rows into at most one alert, and currentYm gives the
 * Persian month key of the present moment.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeLedger
import com.brarirex.data.repo.observePartyBalances
import com.brarirex.data.repo.observeRecurring
import com.brarirex.data.repo.observeSalaryPayments
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Every alert source of the workshop joined into one [ActionCenterUi]: money, phone requests,
 * late orders and materials first, then payroll, stock, backup, and the rest.
 */
class ActionAlerts(
    private val repo: Repo,
    val access: () -> Access,
    lastBackup: Flow<Long>,
    now: Flow<Long>,
) {
    /**
     * Because combine waits for a first value from every source, ui emits nothing until each alert
     * source has emitted at least once.
     */
    val ui: Flow<ActionCenterUi> = run {
        // The same rows flow is handed to the running-out source and to the low-stock source
        // below.
        val rows = reorderRowsFlow(repo, now)
        val core = combine(
            FinanceAlertsFlow(healthFlow(repo, now)),
            PendingAlertsFlow(repo.observePendingRequests().map { it.size }, this),
            LateForecastAlertsFlow(forecastFlow(repo, now)),
            RunningOutAlertsFlow(rows),
            MergeFourAlerts(),
        )
        val payroll = combine(repo.observeStaff().at(now), repo.observeSalaryPayments(), ::payrollAlerts)
        val rest = combine(
            combine(repo.observePartyBalances().at(now), repo.observeLedger(), StaleAlertsBuilder()),
            flow { debtPlanFlow(repo, now).collect(FollowUpAlertsCollector(this)) },
            combine(repo.observeAllOrders().at(now), repo.observeCustomerNotified(), ::deliveryAlerts),
            RecurringDueAlertsFlow(repo.observeRecurring()),
            ProductInsightAlertsFlow(productInsightsFlow(repo, now)),
            MergeFiveAlerts(),
        )
        // The five groups are joined here, so a new value from any one source rebuilds the whole
        // ActionCenterUi from the latest value of every group.
        combine(core, payroll, LowStockAlertsFlow(rows), BackupAlertsFlow(lastBackup.at(now)), rest, BuildActionCenterUi())
    }
}

/** Materials at or under their alert level: one alert with what buying them back costs. */
class LowStockAlertsCollector(private val downstream: FlowCollector<List<Alert>>) : FlowCollector<List<ReorderRow>> {
    /**
     * An empty list is emitted when nothing needs buying, so a cleared shortage replaces the old
     * alert. With three low items and one at 0.0 stock the alert is URGENT; with all three above
     * zero it is WARN. The cost adds up every low item, while only the first three names are
     * listed.
     */
    override suspend fun emit(value: List<ReorderRow>) {
        val low = value.filter { it.needsPurchase }
        downstream.emit(
            if (low.isEmpty()) emptyList() else listOf(
                Alert(
                    id = "low_stock",
                    severity = if (low.any { it.stock <= 0.0 }) AlertSeverity.URGENT else AlertSeverity.WARN,
                    icon = Icons.Default.Inventory,
                    title = "${fa(low.size)} قلم مواد زیرِ حدِ کم",
                    detail = "خریدِ دوباره حدود ${afn(low.sumOf { it.estimatedCost })} — " + low.take(3).joinToString("، ") { it.name },
                    route = "purchase_plan",
                ),
            ),
        )
    }
}

/** This Persian month's key, the form [com.brarirex.data.entities.RecurringExpense.lastPostedYm] keeps. */
fun currentYm(): String = PersianDate.monthKey(nowMillis())
