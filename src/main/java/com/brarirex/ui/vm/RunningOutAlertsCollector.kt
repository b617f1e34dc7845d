/*
 * Filters each batch of reorder rows to those flagged runsOutSoon. If any remain, it emits one
 * alert with their count and the row with the fewest days of cover; otherwise it emits an empty
 * list.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart

import com.brarirex.ui.format.fa

import kotlinx.coroutines.flow.FlowCollector

class RunningOutAlertsCollector(private val downstream: FlowCollector<List<Alert>>) : FlowCollector<List<ReorderRow>> {
    override suspend fun emit(value: List<ReorderRow>) {
        val runningOut = value.filter { it.runsOutSoon }
        val alerts = buildList {
            if (runningOut.isNotEmpty()) {
                // Rows with a null daysOfCover sort last, and the !! holds because the list is
                // non-empty. If every row is null, the first is picked and shown as 0 days.
                val soonest = runningOut.minByOrNull { it.daysOfCover ?: Int.MAX_VALUE }!!
                add(
                    Alert(
                        id = "runout_soon",
                        severity = AlertSeverity.WARN,
                        icon = Icons.Default.AddShoppingCart,
                        title = "${fa(runningOut.size)} قلم مواد به‌زودی تمام می‌شود",
                        detail = "زودترین: ${soonest.name} — حدود ${fa(soonest.daysOfCover ?: 0)} روز باقی",
                        route = "purchase_plan",
                    ),
                )
            }
        }
        downstream.emit(alerts)
    }
}
