package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.data.DebtFollowUp.Outcome
import com.brarirex.platform.LocalSystemActions
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.fa
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.FollowUpViewModel

private val Outcome.label: String
    get() = when (this) {
        Outcome.PROMISED -> "قول داد"
        Outcome.NO_ANSWER -> "جواب نداد"
        Outcome.PAID -> "پرداخت کرد"
        Outcome.REFUSED -> "نپذیرفت"
    }

@OptIn(ExperimentalLayoutApi::class)
/** Customers who owe: today's calls first, then everyone; each call's outcome is recorded. */
@Composable
fun FollowUpScreen(vm: FollowUpViewModel, onBack: () -> Unit) {
    val plan by vm.plan.collectAsState()
    val debtors by vm.debtors.collectAsState()
    val message by vm.message.collectAsState()
    val system = LocalSystemActions.current
    var target by remember { mutableStateOf<Pair<String, Long>?>(null) }

    target?.let { (name, owed) ->
        var outcome by remember(name) { mutableStateOf(Outcome.PROMISED) }
        var days by remember(name) { mutableStateOf("7") }
        AppAlertDialog(
            onDismiss = { target = null },
            title = { Text("پیگیریِ «$name»") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("بدهی: ${afn(owed)}")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Outcome.entries.forEach { FilterChip(selected = outcome == it, onClick = { outcome = it }, label = { Text(it.label) }) }
                    }
                    if (outcome == Outcome.PROMISED) {
                        OutlinedTextField(days, { days = digitsOnly(it) }, label = { Text("تا چند روز دیگر می‌پردازد") }, singleLine = true)
                    }
                }
            },
            confirm = {
                TextButton(onClick = { vm.record(name, owed, outcome, days.toIntOrNull() ?: 0); target = null }) { Text("ثبت") }
            },
            dismiss = { TextButton(onClick = { target = null }) { Text("لغو") } },
        )
    }

    AppScreen("پیگیریِ طلب", onBack) {
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        Text("امروز — ${fa(plan.today.size)} نفر، جمعاً ${afn(plan.todayTotal)}", style = MaterialTheme.typography.titleMedium)
        if (plan.today.isEmpty()) Text("امروز کسی برای پیگیری نیست.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        plan.today.forEach { item ->
            AppCard(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(item.debtor.name, fontWeight = FontWeight.SemiBold)
                        Text(
                            "${afn(item.debtor.amount)} • ${item.reason.label}" + if (item.contactedToday) " • امروز پیگیری شد" else "",
                            style = MaterialTheme.typography.bodySmall,
                            color = if (item.contactedToday) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                        )
                    }
                    if (item.debtor.phone.isNotBlank()) TextButton(onClick = { system.dial(item.debtor.phone) }) { Text("تماس") }
                    TextButton(onClick = { target = item.debtor.name to item.debtor.amount }) { Text("ثبتِ پیگیری") }
                }
            }
        }
        Text("همهٔ بدهکاران", style = MaterialTheme.typography.titleMedium)
        if (debtors.isEmpty()) Text("کسی بدهکار نیست.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        debtors.forEach { d ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("${d.name} — ${afn(d.owed)}")
                    d.last?.let { c ->
                        Text(
                            "آخرین پیگیری ${PersianDate.short(c.at)}: ${c.outcome.label}" +
                                if (c.until > 0) " تا ${PersianDate.short(c.until)}" else "",
                            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                TextButton(onClick = { target = d.name to d.owed }) { Text("ثبتِ پیگیری") }
            }
        }
    }
}
