/*
 * Lists each staff member's monthly pay row from PayrollViewModel, then the tailors' unpaid wages
 * keyed by label. Two remembered states, editing and paying, hold the row whose dialog is open.
 * The row buttons set them, and each dialog clears its own state on save, pay or dismiss. Salary
 * edits go to vm.setSalary and payments to vm.pay with a "WALLET" or "BANK" source. Wages are
 * settled through vm.settle, which is offered only when the current access has SETTLE_WAGES.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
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
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.fa
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.CurrentAccess
import com.brarirex.ui.vm.Feature
import com.brarirex.ui.vm.PayrollRow
import com.brarirex.ui.vm.PayrollViewModel

/** The month's salaries by days worked, paying them, and settling the tailors' unpaid wages. */
@Composable
fun PayrollScreen(vm: PayrollViewModel, settings: Settings, onBack: () -> Unit) {
    val rows by vm.rows.collectAsState()
    val wages by vm.unpaidWages.collectAsState()
    val message by vm.message.collectAsState()
    // Holds the row whose salary dialog is open, or null when that dialog is closed.
    val editing = remember { mutableStateOf<PayrollRow?>(null) }
    // Holds the row whose pay dialog is open, or null when that dialog is closed.
    val paying = remember { mutableStateOf<PayrollRow?>(null) }
    // The permission is read from CurrentAccess.value during composition and decides whether the
    // settle buttons are drawn at all.
    val canSettle = CurrentAccess.value.has(Feature.SETTLE_WAGES)
    ListScreen("حقوق کارکنان", onBack, message) {
        item { PayrollSummaryItem(settings, vm.workingDays) }
        // Items are keyed by staff id, so each item's state follows its staff member if the rows
        // are reordered.
        items(rows.size, key = ItemKeyLookup(rows) { it.staff.id }) { i ->
            val row = rows[i]
            AppCard(Modifier.fillMaxWidth()) {
                Text(row.staff.name, fontWeight = FontWeight.SemiBold)
                Text(
                    "حقوق ${afn(row.staff.monthlySalary)} • ${fa(row.work.daysWorked)} از ${fa(row.workingDays)} روز • " +
                        "${fa(row.work.totalMinutes / 60)} ساعت",
                    style = MaterialTheme.typography.bodySmall,
                )
                // Earned, paid and remaining come from the row as it stands. The screen only
                // formats them.
                Text("کارکرد ${afn(row.earned)} • پرداخت ${afn(row.paid)} • مانده ${afn(row.remaining)}", style = MaterialTheme.typography.bodySmall)
                Row {
                    // remember(row) keeps the same click action while the row is unchanged and
                    // builds a new one when the row changes.
                    TextButton(onClick = remember(row) { EditRowAction(row, editing) }) { Text("حقوقِ ماهانه") }
                    TextButton(onClick = remember(row) { PayAction(row, paying) }) { Text("پرداخت") }
                }
            }
        }
        // The wages heading appears only when there is at least one unpaid wage entry.
        if (wages.isNotEmpty()) item { Text("مزدِ پرداخت‌نشدهٔ خیاطان", fontWeight = FontWeight.SemiBold) }
        // Wage keys get a "w" prefix so they stay apart from the staff-id keys of the salary rows
        // in the same lazy list.
        items(wages.entries.toList(), key = { "w" + it.key }) { (label, amount) ->
            AppCard(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("$label — ${afn(amount)}", Modifier.weight(1f))
                    if (canSettle) {
                        // The settle buttons pass the label as it is shown, with either the wallet
                        // or the bank as the source.
                        TextButton(onClick = { vm.settle(label, "WALLET") }) { Text("تسویه از دخل") }
                        TextButton(onClick = { vm.settle(label, "BANK") }) { Text("از بانک") }
                    }
                }
            }
        }
    }
    // Because the state is keyed on the row, opening the dialog for another row resets the field
    // to that row's current salary.
    editing.value?.let { row ->
        var salary by remember(row) { mutableStateOf(row.staff.monthlySalary.toString()) }
        // On save, the text is parsed with toLongOrNull, so a blank field saves a salary of 0.
        // digitsOnly keeps non-digits out of the field while typing.
        AppAlertDialog(
            onDismiss = { editing.value = null },
            title = { Text("حقوقِ ماهانهٔ ${row.staff.name}") },
            confirm = { TextButton(onClick = { vm.setSalary(row, salary.toLongOrNull() ?: 0); editing.value = null }) { Text("ذخیره") } },
            dismiss = { TextButton(onClick = { editing.value = null }) { Text("انصراف") } },
        ) { OutlinedTextField(salary, { salary = digitsOnly(it) }, label = { Text("افغانی") }, singleLine = true) }
    }
    // The amount starts as the row's remaining balance, so accepting it unchanged pays off the
    // rest.
    paying.value?.let { row ->
        var amount by remember(row) { mutableStateOf(row.remaining.toString()) }
        // Both pay buttons share this action. A blank amount sends 0, and the dialog closes
        // whichever box is chosen.
        val pay = { source: String -> vm.pay(row, amount.toLongOrNull() ?: 0, source); paying.value = null }
        // The confirm slot pays from the wallet and the dismiss slot pays from the bank. Only
        // onDismiss closes the dialog without paying.
        AppAlertDialog(
            onDismiss = { paying.value = null },
            title = { Text("پرداختِ حقوقِ ${row.staff.name}") },
            confirm = { TextButton(onClick = { pay("WALLET") }) { Text("از دخل") } },
            dismiss = { TextButton(onClick = { pay("BANK") }) { Text("از بانک") } },
        ) {
            Column { OutlinedTextField(amount, { amount = digitsOnly(it) }, label = { Text("مبلغ (افغانی)") }, singleLine = true) }
        }
    }
}
