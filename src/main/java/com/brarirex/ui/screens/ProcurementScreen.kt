/*
 * Builds the purchase-invoice screen on ProcurementViewModel's UI and supplier-list states. The
 * main composable owns the picker-dialog flag and a derived "new supplier" flag. It hands these
 * States to ProcurementSupplierItem, which draws its support text, picker label and payment chips
 * with the small composables below. Invoice lines are listed with a delete button each. The submit
 * button is enabled only while at least one line exists, and it shows the busy state from the UI.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.qtyFa
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.ProcurementUi
import com.brarirex.ui.vm.ProcurementViewModel
import com.brarirex.util.NameMatch

/** A purchase invoice: supplier and paying box, the lines, their total, and saving it. */
@Composable
fun ProcurementScreen(vm: ProcurementViewModel, onBack: () -> Unit) {
    val ui = vm.ui.collectAsState()
    val suppliers = vm.suppliers.collectAsState()
    // derivedStateOf recomputes only when the supplier text or the supplier list changes. A name
    // counts as new when it is non-blank and NameMatch.exact finds no entry for it, that is,
    // returns null.
    val supplierIsNew = remember {
        derivedStateOf { ui.value.supplier.isNotBlank() && NameMatch.exact(ui.value.supplier, suppliers.value) == null }
    }
    val showSupplierPicker = remember { mutableStateOf(false) }
    // The picker dialog is drawn outside the list, whenever the flag is set.
    if (showSupplierPicker.value) {
        AppAlertDialog(
            onDismiss = { showSupplierPicker.value = false },
            title = { Text("فروشندگان") },
            text = {
                Column {
                    if (suppliers.value.isEmpty()) Text("هنوز فروشنده‌ای ثبت نشده.")
                    // Picking a name sets it as the supplier and closes the dialog in the same
                    // tap.
                    suppliers.value.forEach { name ->
                        TextButton(onClick = { vm.setSupplier(name); showSupplierPicker.value = false }) { Text(name) }
                    }
                }
            },
            confirm = { TextButton(onClick = { showSupplierPicker.value = false }) { Text("بستن") } },
        )
    }
    ListScreen("خرید مواد خام", onBack) {
        item { ProcurementSupplierItem(vm, ui, supplierIsNew, suppliers, showSupplierPicker) }
        item { Card(Modifier.fillMaxWidth()) { ProcurementFormContent.ColumnContent(this, vm, ui) } }
        ui.value.message?.let { item { NoticeText(it, ui.value.isError) } }
        // Lines have no key, so removeLine gets the position in the current list. The index refers
        // to the list as it was drawn.
        itemsIndexed(ui.value.lines) { i, l ->
            AppCard(Modifier.fillMaxWidth()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(l.name, style = MaterialTheme.typography.titleSmall)
                        Text("${qtyFa(l.qty)} ${l.unit} × ${afn(l.unitPrice)} = ${afn(l.total)}")
                        // For packs, the stock count is qty × perPack: 3 packs of 12 show 36
                        // pieces going to stock. With perPack at 1 or below, no stock line is
                        // shown.
                        if (l.perPack > 1) Text("${qtyFa(l.qty * l.perPack)} عدد به انبار", style = MaterialTheme.typography.labelSmall)
                    }
                    IconButton(onClick = { vm.removeLine(i) }) { Icon(Icons.Default.Delete, "حذف") }
                }
            }
        }
        item {
            Column {
                Text("جمعِ فاکتور: ${afn(ui.value.total)}", style = MaterialTheme.typography.titleMedium)
                // Submit stays disabled for an empty invoice and shows busy while the view model
                // reports work in progress.
                BusyButton("ثبت خرید", vm::submit, Modifier.fillMaxWidth(), enabled = ui.value.lines.isNotEmpty(), busy = ui.value.busy)
            }
        }
    }
}

/** The line under the supplier field: required when blank, a note when the name is new. */
@Composable
internal fun SupplierSupportText(ui: State<ProcurementUi>, supplierIsNew: State<Boolean>) {
    // The when has no else, so a named existing supplier shows no support text.
    when {
        ui.value.supplier.isBlank() -> Text("نام فروشنده لازم است.")
        supplierIsNew.value -> Text("فروشندهٔ تازه؛ با ثبتِ خرید به فهرست افزوده می‌شود.")
    }
}

/**
 * Labels the picker button with the supplier count, or says that none exist yet.
 */
@Composable
internal fun SupplierPickerButtonText(suppliers: State<List<String>>) {
    Text(if (suppliers.value.isEmpty()) "هنوز فروشنده‌ای ثبت نشده" else "انتخاب از فروشندگان (${fa(suppliers.value.size)})")
}

/** The paying box: cash, bank, or on credit (the supplier's debt). */
@Composable
internal fun FlowRowScope.PaymentChoices(vm: ProcurementViewModel, ui: State<ProcurementUi>) {
    // Each chip key is the string stored as the payment source. A chip is selected only when it
    // equals that value, so one choice shows at a time.
    listOf("WALLET" to "صندوق", "BANK" to "بانک", "CREDIT" to "نسیه").forEach { (key, label) ->
        FilterChip(selected = ui.value.paymentSource == key, onClick = { vm.setPaymentSource(key) }, label = { Text(label) })
    }
}
