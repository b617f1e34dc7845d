/*
 * Reduces each emitted list of recurring expenses to at most one alert, which counts the enabled
 * expenses not yet posted for the current period, and forwards the list downstream.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EventRepeat

import com.brarirex.data.entities.RecurringExpense
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa

import kotlinx.coroutines.flow.FlowCollector

class RecurringDueAlertsCollector(private val downstream: FlowCollector<List<Alert>>) : FlowCollector<List<RecurringExpense>> {
    override suspend fun emit(value: List<RecurringExpense>) {
        // This is read on each emission, so the cutoff only moves when the source emits again.
        val ym = currentYm()
        // The comparison is strict, so an entry whose lastPostedYm equals ym counts as posted.
        // Disabled entries are skipped, and only these due amounts are summed.
        val due = value.filter { it.enabled && it.lastPostedYm < ym }
        val alerts = buildList {
            if (due.isNotEmpty()) {
                add(
                    Alert(
                        id = "recurring_due",
                        severity = AlertSeverity.WARN,
                        icon = Icons.Default.EventRepeat,
                        title = "${fa(due.size)} هزینهٔ ثابتِ این ماه ثبت نشده",
                        detail = "جمعاً ${afn(due.sumOf { it.amount })} — تا ثبت نشود سودِ این ماه بیشتر از واقعیت است",
                        route = "recurring",
                    ),
                )
            }
        }
        downstream.emit(alerts)
    }
}
