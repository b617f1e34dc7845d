/*
 * Shows one customer's account from the view model's flows: contact lines and balance, any
 * message, instalments, measurements and the order list. Two dialogs, one for a new instalment and
 * one for a new measurement, are opened by local flags and pass their fields to the view model on
 * confirm. Instalments, design codes and the instalment flag are kept as State objects, not
 * delegated values, so they can be handed to InstallmentsContent and CustomerOrderItemContent. The
 * order card reports an order code, while onOpenOrder needs an id, so the code is mapped back to
 * its order here.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.CustomerDetailViewModel
import com.brarirex.util.nowMillis

/** One customer: account, instalments, measurements and orders; [onOpenOrder] takes an order id. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerDetailScreen(vm: CustomerDetailViewModel, onBack: () -> Unit, onOpenOrder: (String) -> Unit) {
    val summary by vm.summary.collectAsState()
    val installments = vm.installments.collectAsState()
    val measurements by vm.measurements.collectAsState()
    val designCodes = vm.designCodeByOrder.collectAsState()
    val message by vm.message.collectAsState()
    // Kept as a MutableState object rather than a delegate so it can be passed to
    // InstallmentsContent along with the list state.
    val showInstallment = remember { mutableStateOf(false) }
    var addingMeasurement by remember { mutableStateOf(false) }
    val c = summary.customer

    if (showInstallment.value) {
        // These remember calls sit inside the if, so the fields start fresh each time the dialog
        // opens. days defaults to 30.
        var amount by remember { mutableStateOf("") }
        var days by remember { mutableStateOf("30") }
        var note by remember { mutableStateOf("") }
        // Confirm is enabled only when the amount parses to a positive Long, so amount.toLong()
        // cannot fail there; an empty or overflowing field gives 0 and keeps the button disabled.
        // The due time is now plus days times 86,400,000 ms, and an empty days field counts as 0.
        // For example, 30 days adds 2,592,000,000 ms.
        AppAlertDialog(
            onDismiss = { showInstallment.value = false },
            title = { Text("قسطِ تازه") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(amount, { amount = digitsOnly(it) }, label = { Text("مبلغ (افغانی)") }, singleLine = true)
                    OutlinedTextField(days, { days = digitsOnly(it) }, label = { Text("چند روز دیگر سررسید است") }, singleLine = true)
                    OutlinedTextField(note, { note = it }, label = { Text("یادداشت (اختیاری)") }, singleLine = true)
                }
            },
            confirm = {
                TextButton(
                    onClick = {
                        vm.addInstallment(amount.toLong(), nowMillis() + (days.toLongOrNull() ?: 0) * 86_400_000L, note)
                        showInstallment.value = false
                    },
                    enabled = (amount.toLongOrNull() ?: 0) > 0,
                ) { Text("ثبت") }
            },
            dismiss = { TextButton(onClick = { showInstallment.value = false }) { Text("لغو") } },
        )
    }
    if (addingMeasurement) {
        // As with the instalment dialog, the fields reset on each opening. Only a non-blank label
        // enables saving; the value may be empty.
        var label by remember { mutableStateOf("") }
        var value by remember { mutableStateOf("") }
        AppAlertDialog(
            onDismiss = { addingMeasurement = false },
            title = { Text("اندازهٔ تازه") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(label, { label = it }, label = { Text("نام (قد، کمر …)") }, singleLine = true)
                    OutlinedTextField(value, { value = it }, label = { Text("اندازه") }, singleLine = true)
                }
            },
            confirm = {
                TextButton(onClick = { vm.addMeasurement(label, value); addingMeasurement = false }, enabled = label.isNotBlank()) { Text("ثبت") }
            },
            dismiss = { TextButton(onClick = { addingMeasurement = false }) { Text("لغو") } },
        )
    }

    // Until the summary holds a customer, the title falls back to a generic word and no contact
    // lines are drawn.
    ListScreen(c?.name ?: "مشتری", onBack, spacing = 12.dp) {
        item {
            AppCard(Modifier.fillMaxWidth()) {
                // listOfNotNull drops a missing phone or address, so only the fields that are
                // present get a line.
                listOfNotNull(c?.phone, c?.address).forEach { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                Text("جمعِ بدهکاری ${afn(summary.totalDue)} • پرداخت‌شده ${afn(summary.totalPaid)}")
                Text(
                    when {
                        // A positive balance is debt. A negative balance is prepayment and is
                        // shown as its absolute value, for example -500 shows 500. Zero reads as
                        // settled. The colour below marks only debt as an error.
                        summary.balance > 0 -> "مانده: بدهکار ${afn(summary.balance)}"
                        summary.balance < 0 -> "مانده: بیعانه ${afn(-summary.balance)}"
                        else -> "تسویه است"
                    },
                    fontWeight = FontWeight.SemiBold,
                    color = if (summary.balance > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
            }
        }
        message?.let { m -> item { Text(m, color = MaterialTheme.colorScheme.error) } }
        // A fresh InstallmentsContent is built on each composition from the dialog flag, the
        // instalment state and the view model, and is invoked inside the Card.
        item { Card(Modifier.fillMaxWidth()) { with(InstallmentsContent(showInstallment, installments, vm)) { invoke() } } }
        item {
            AppCard(Modifier.fillMaxWidth()) {
                Text("اندازه‌ها", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                measurements.forEach { m ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text(m.label); Text(m.value) }
                }
                TextButton(onClick = { addingMeasurement = true }) { Text("اندازهٔ تازه") }
            }
        }
        item { Text("سفارش‌ها", style = MaterialTheme.typography.titleMedium) }
        val orders = summary.orders
        // Maps a code from the card back to an order id. An unknown code does nothing, and if
        // several orders share a code, the first one wins.
        val openOrder: (String) -> Unit = { code -> orders.firstOrNull { it.orderCode == code }?.let { onOpenOrder(it.id.toString()) } }
        // Each item builds its own CustomerOrderItemContent from the whole list and its index.
        // items is given no key, so per-item state follows position rather than order.
        items(orders.size) { i -> CustomerOrderItemContent(orders, openOrder, designCodes)(this, i) }
    }
}
