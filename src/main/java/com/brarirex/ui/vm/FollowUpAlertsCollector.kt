package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import com.brarirex.data.DebtFollowUp
import kotlinx.coroutines.flow.FlowCollector
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa

/**
 * Turns today's debt follow-up plan into inbox alerts. It counts only the
 * debtors not yet contacted today; a broken promise or a late installment
 * among them raises the alert to URGENT.
 */
internal class FollowUpAlertsCollector(
    private val downstream: FlowCollector<List<Alert>>
) : FlowCollector<DebtFollowUp.Plan> {
    override suspend fun emit(value: DebtFollowUp.Plan) {
        val pending = value.today.filter { !it.contactedToday }
        val alerts = buildList {
            if (pending.isNotEmpty()) {
                // The debtor named first follows the order of `value.today`.
                val first = pending.first()
                val hot = pending.any { it.reason == DebtFollowUp.Reason.BROKEN_PROMISE || it.reason == DebtFollowUp.Reason.LATE_INSTALLMENT }
                add(
                    Alert(
                        id = "debt_follow_up",
                        severity = if (hot) AlertSeverity.URGENT else AlertSeverity.WARN,
                        icon = Icons.Default.AccountBalanceWallet,
                        title = "امروز ${fa(pending.size)} نفر را برای طلب پیگیری کنید",
                        detail = "جمعاً ${afn(pending.sumOf { it.debtor.amount })} — اول: ${first.debtor.name} (${first.reason.label})",
                        route = "debt_follow_up"
                    )
                )
            }
        }
        // An empty list is also emitted, so a previously shown follow-up alert disappears once
        // everyone has been contacted.
        downstream.emit(alerts)
    }
}
