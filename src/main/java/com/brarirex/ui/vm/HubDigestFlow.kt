package com.brarirex.ui.vm

import com.brarirex.AppVersion
import com.brarirex.data.DebtFollowUp
import com.brarirex.data.FinancialHealth
import com.brarirex.data.HubDigest
import com.brarirex.data.PriceAdvisor
import com.brarirex.data.ProductInsights
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.LanDevice
import com.brarirex.data.repo.Repo
import com.brarirex.prefs.BackupPrefs
import com.brarirex.prefs.Settings
import com.brarirex.util.withTime
import com.brarirex.work.DeliveryForecast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * The Hub digest, built as one reactive pipeline from live data.
 *
 * Loading: every source is wrapped with a `null` prefill before joining. combine()
 * holds back until every flow has emitted; with the prefill every leaf emits
 * immediately, so one slow source cannot stall the first digest. The ticker
 * flows are never prefilled.
 */
fun hubDigestFlow(
    repo: Repo,
    settings: Settings,
    access: () -> Access = { CurrentAccess.value },
    hubServing: Flow<Boolean?> = flowOf(null),
    now: Flow<Long> = clockTicks(),
): Flow<HubDigest.Digest> {
    // Equal repeated tick values would otherwise rebuild every tick-driven source for nothing.
    val ticks = now.distinctUntilChanged()

    // Only the alert list of the action-center state is read here.
    val alerts = ActionAlerts(
        repo, access, ticks.map { BackupPrefs.lastAuto(settings) }.distinctUntilChanged(), ticks
    ).ui.map { ui ->
        ui.alerts.map {
            // Only URGENT and WARN set a flag. Any other severity leaves both false.
            HubDigest.AlertRow(it.id, it.severity == AlertSeverity.URGENT, it.severity == AlertSeverity.WARN, it.title, it.detail, it.route)
        }
    }
    // Records without a check-out are the people still inside.
    val openAttendance = repo.observeAttendance().map { list -> list.filter { it.checkOut == null } }
    // Only wallet, bank and profit from the home summary reach the digest.
    val money = homeSummaryFlow(repo).map {
        HubDigest.Money(it.wallet, it.bank, it.profit)
    }

    val stats = dashboardStatsFlow(repo, ticks)
    val materials = reorderRowsFlow(repo, ticks).map { rows ->
        rows.map { HubDigest.Material(it.name, it.unit, it.stock, it.minLevel, it.daysOfCover, it.runsOutSoon) }
    }

    // Grouped in fives: the typed combine() overloads take at most five flows.
    val a: Flow<HubDigest.Inputs> = combine(
        alerts.orLoading(),
        repo.observePendingRequests().orLoading(),
        repo.observeAllOrders().orLoading(),
        openAttendance.orLoading(),
        money.orLoading(),
    ) { al, pending, orders, open, m ->
        HubDigest.Inputs(alerts = al, requests = pending, orders = orders, inside = open, money = m)
    }
    // The listOf order is read back by index in the final combine, so keep the two in step.
    val b = combine(
        healthFlow(repo, ticks).orLoading(),
        stats.orLoading(),
        debtPlanFlow(repo, ticks).orLoading(),
        forecastFlow(repo, ticks).orLoading(),
        materials.orLoading(),
    ) { health, stats, debt, forecast, materials ->
        listOf(health, stats, debt, forecast, materials)
    }
    // Same index rule as b: product insights, price book, finished stock, LAN devices, then
    // serving.
    val c = combine(
        productInsightsFlow(repo, ticks).orLoading(),
        saleBookFlow(repo, ticks).orLoading(),
        repo.observeFinishedStock().orLoading(),
        repo.observeLanDevices().orLoading(),
        hubServing.orLoading(),
    ) { productInsights, priceBook, finishedStock, lanDevices, serving ->
        listOf(productInsights, priceBook, finishedStock, lanDevices, serving)
    }

    // Positions in bb and cc must match the listOf order in b and c. A mismatch only shows up at
    // run time, as a cast failure or a wrong value. debounce(250) folds bursts of updates from
    // many tables into one build. conflate() drops digests the collector has not taken yet, and
    // flowOn runs the build on Dispatchers.Default.
    return combine(a, b, c, ticks) { inputs, bb, cc, nowMs ->
        // Each field stays null until its source has emitted.
        val stats = bb[1] as DashboardStats?
        HubDigest.build(
            inputs.copy(
                health = bb[0] as FinancialHealth.Snapshot?,
                sales30 = stats?.sales30, openWagesTotal = stats?.openWagesTotal,
                openWagesCount = stats?.openWagesCount, oldestWageAt = stats?.oldestPendingWageAt,
                debts = bb[2] as DebtFollowUp.Plan?,
                forecast = bb[3] as DeliveryForecast.Result?,
                materials = bb[4] as List<HubDigest.Material>?,
                products = cc[0] as ProductInsights.Summary?,
                priceBook = cc[1] as PriceAdvisor.Book?,
                finishedStock = cc[2] as List<FinishedStock>?,
                devices = cc[3] as List<LanDevice>?,
                hubServing = cc[4] as Boolean?,
                appVersion = AppVersion.current,
            ), nowMs, withTime(nowMs, 0, 0)
        )
    }.debounce(250).conflate().flowOn(Dispatchers.Default)
}

/** Emits a null prefill so combine() cannot stall on any one slow table. */
private fun <T> Flow<T>.orLoading(): Flow<T?> = onStart<T?> { emit(null) }
