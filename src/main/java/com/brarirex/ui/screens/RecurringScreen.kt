/*
 * Lists RecurringViewModel's fixed monthly expenses and offers a form to add one. Local title and
 * amount states back the form. The add button sends them to vm.add and clears both fields. Each
 * row shows whether this month is paid, and unpaid rows get wallet and bank buttons that call
 * vm.pay.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.vm.RecurringViewModel

/** Fixed monthly expenses (rent, power …): add one, and pay this month's share from the wallet or bank. */
@Composable
fun RecurringScreen(vm: RecurringViewModel, onBack: () -> Unit) {
    val rows by vm.rows.collectAsState()
    val message by vm.message.collectAsState()
    var title by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    AppScreen("هزینه‌های ثابت", onBack) {
        // Any message from the view model is shown in the primary colour, whatever its content.
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        AppCard(Modifier.fillMaxWidth()) {
            Text("هزینهٔ ثابتِ تازه", fontWeight = FontWeight.SemiBold)
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("عنوان (کرایه، برق …)") }, singleLine = true)
            // digitsOnly strips everything but digits from the amount as it is typed.
            OutlinedTextField(amount, { amount = digitsOnly(it) }, Modifier.fillMaxWidth(), label = { Text("مبلغِ ماهانه (افغانی)") }, singleLine = true)
            // The button is enabled only when the title is non-blank and the amount parses above
            // zero, so the toLong in onClick gets a parsed value. For example, "12000" enables it,
            // while "", "0" or a number too long for a Long do not.
            TextButton(
                onClick = { vm.add(title, amount.toLong()); title = ""; amount = "" },
                enabled = title.isNotBlank() && (amount.toLongOrNull() ?: 0) > 0,
            ) { Text("افزودن") }
        }
        if (rows.isEmpty()) Text("هزینهٔ ثابتی ثبت نشده.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        rows.forEach { r ->
            AppCard(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("${r.expense.title} — ${afn(r.expense.amount)}", fontWeight = FontWeight.SemiBold)
                        Text(
                            if (r.due) "این ماه پرداخت نشده" else "این ماه ثبت شده",
                            style = MaterialTheme.typography.bodySmall,
                            color = if (r.due) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The pay buttons appear only while this month's payment is due. Each names
                    // the box the money leaves from.
                    if (r.due) Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        TextButton(onClick = { vm.pay(r.expense, "WALLET") }) { Text("از دخل") }
                        TextButton(onClick = { vm.pay(r.expense, "BANK") }) { Text("از بانک") }
                    }
                }
            }
        }
    }
}
