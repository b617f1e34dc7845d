/*
 * Turns each financial health snapshot into a list of dashboard alerts and passes that list to the
 * wrapped collector, one list per snapshot. Each signal's kind picks a severity and a title, and
 * SALES_RISE signals are dropped. Every alert routes to "finance", and the list keeps the order of
 * the signals.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.filled.AccountBalance

import com.brarirex.data.FinancialHealth.Kind
import com.brarirex.data.FinancialHealth.Snapshot
import com.brarirex.ui.components.signalText
import com.brarirex.ui.format.fa

import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds no state besides the downstream collector, so each emit stands on its own.
 */
class FinanceAlertsCollector(
    private val downstream: FlowCollector<List<Alert>>
) : FlowCollector<Snapshot> {
  override suspend fun emit(value: Snapshot) {
    // A snapshot with no signals, or with only SALES_RISE signals, still sends an empty list
    // downstream rather than sending nothing.
    val  result = value.signals.mapNotNull { sig ->
                        val (severity, title) = when (sig.kind) {
                            Kind.NET_NEGATIVE -> AlertSeverity.URGENT to "بدهی از کلِ دارایی بیشتر است"
                            Kind.DEBT_OVER_CASH_AND_RECEIVABLE ->
                                AlertSeverity.URGENT to "بدهی از نقد و طلب بیشتر است"
                            Kind.COVER_SHORT ->
                                AlertSeverity.URGENT to "نقد فقط ${sig.value.fa()} روز هزینه را می‌دهد"
                            Kind.DEBT_OVER_CASH -> AlertSeverity.INFO to "نقد از بدهی‌ها کمتر است"
                            Kind.COVER_LOW -> AlertSeverity.INFO to "نقد کمتر از یک ماه هزینه را می‌دهد"
                            Kind.SALES_DROP -> AlertSeverity.WARN to "فروش ${sig.value.fa()}٪ افت کرده"
                            // Returning null here skips the signal before any Alert is built.
                            Kind.SALES_RISE -> return@mapNotNull null
                        }
                        // The id comes from the kind name, so NET_NEGATIVE gives
                        // "finance_net_negative"; ids in one list are distinct only when the kinds
                        // are.
                        Alert(
                            id = "finance_${sig.kind.name.lowercase()}",
                            severity = severity,
                            icon =
                                if (sig.kind == Kind.SALES_DROP) Icons.AutoMirrored.Filled.TrendingDown
                                else Icons.Default.AccountBalance,
                            title = title,
                            detail = signalText(sig),
                            route = "finance"
                        )
                    }    
    // Suspends until downstream has handled the list, so snapshots are handled one at a time.
    return downstream.emit(result)
  }
}
