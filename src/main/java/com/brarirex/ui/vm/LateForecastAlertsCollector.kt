/*
 * Turns each delivery forecast result into a list holding at most one alert about late orders, and
 * forwards it downstream. The title counts every at-risk order, while the detail names only the
 * first.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule

import com.brarirex.ui.format.fa
import com.brarirex.work.DeliveryForecast

import kotlinx.coroutines.flow.FlowCollector

class LateForecastAlertsCollector(
    private val downstream: FlowCollector<List<Alert>>
) : FlowCollector<DeliveryForecast.Result> {
  /**
   * Handles each result in turn, with nothing carried over from the previous emit.
   */
  override suspend fun emit(value: DeliveryForecast.Result) {
                    // The first entry is labelled as the worst, so this depends on the order of
                    // atRisk, which is not sorted here.
                    val risk = value.atRisk
                    val result = buildList {
                        // An empty atRisk still emits an empty list.
                        if (risk.isNotEmpty()) {
                            val worst = risk.first()
                            // A blank customer name adds nothing to the detail, while a name such
                            // as "X" adds " (X)" after the order code.
                            add(
                                Alert(
                                    id = "late_forecast",
                                    severity = AlertSeverity.WARN,
                                    icon = Icons.Default.Schedule,
                                    title = "${risk.size.fa()} سفارش با سرعتِ فعلی دیر آماده می‌شود",
                                    detail =
                                        "بدترین: ${worst.order.orderCode}" +
                                            (worst.order.customerName
                                                .takeIf { n -> n.isNotBlank() }
                                                ?.let { n -> " ($n)" } ?: "") +
                                            " — حدودِ ${worst.lateDays.fa()} روز بعد از مهلت",
                                    route = "workshop_load"
                                )
                            )
                        }
                    }    
    // Emits exactly one list for each forecast result.
    return downstream.emit(result)
  }
}
