/*
 * Builds the sale-invoice screen from NewSaleViewModel's flows: the draft ui, the registered
 * customer names, the stock and the busy flag. Two dialogs depend on local state.
 * showCustomerPicker lists customers, and pickerFor holds the key of the draft line whose stock
 * item is being chosen, with null meaning closed. Small callable classes wrap view-model calls so
 * they can be passed around as callbacks. Totals, cash, held prepayment and credit are read from
 * ui; none of them is computed here.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.stockText
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.DraftLine
import com.brarirex.ui.vm.NewSaleViewModel
import com.brarirex.util.NameMatch

/** Chooses a registered customer as the buyer and closes the picker. */
internal class SelectCustomerAction(
    private val vm: NewSaleViewModel,
    private val name: String,
    private val show: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Sets the buyer, then closes the picker, so one tap both chooses and dismisses.
     */
    override fun invoke() { vm.setCustomer(name); show.value = false }
}

/** A picker entry's label: the name, at the start of the row. */
internal fun CustomerNameLabel(name: String): @Composable RowScope.() -> Unit =
    { Text(name, Modifier.fillMaxWidth(), textAlign = TextAlign.Start) }

/** Starts a fresh invoice. */
internal class NewSaleClickAction(private val vm: NewSaleViewModel) : () -> Unit {
    override fun invoke() = vm.newSale()
}

/** A labelled party field with a hint under it. */
@Composable
internal fun PartyRow(title: String, value: String, editable: Boolean, onChange: (String) -> Unit, hint: String?) {
    // When not editable the field is readOnly, so it still shows and can be focused but accepts no
    // typing. A null hint leaves out the supporting text.
    OutlinedTextField(
        value = value, onValueChange = onChange, readOnly = !editable, singleLine = true,
        label = { Text(title) }, modifier = Modifier.fillMaxWidth(),
        supportingText = hint?.let { { Text(it) } },
    )
}

@Composable
private fun LineRow(line: DraftLine, vm: NewSaleViewModel, pickerFor: MutableState<Long?>) {
    AppCard(Modifier.fillMaxWidth()) {
        // remember(line) rebuilds the click action whenever this DraftLine value changes, so the
        // action always refers to the current line.
        OutlinedButton(onClick = remember(line) { PickerOpenAction(line, pickerFor) }, modifier = Modifier.fillMaxWidth()) {
            // A null stockId means no stock item has been picked for the line yet. The size is
            // added only when it is not blank.
            Text(if (line.stockId == null) "انتخابِ کالا از انبار" else line.name + if (line.size.isBlank()) "" else " • سایز ${line.size}")
        }
        // Availability is shown only once the line is linked to a stock item.
        if (line.stockId != null) Text(stockText(line.available), style = MaterialTheme.typography.labelSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Quantity and price are kept as strings, and each edit is passed through digitsOnly
            // before it reaches the view model.
            OutlinedTextField(
                line.qty, { QtyChangeAction(vm, line)(digitsOnly(it)) }, Modifier.weight(1f),
                label = { Text("تعداد") }, singleLine = true,
            )
            OutlinedTextField(
                line.price, { PriceChangeAction(vm, line)(digitsOnly(it)) }, Modifier.weight(1f),
                label = { Text("قیمتِ هر عدد") }, singleLine = true,
            )
            IconButton(onClick = RemoveLineAction(vm, line)) { Icon(Icons.Default.Delete, "حذفِ سطر") }
        }
        Text("جمع: ${afn(line.total)}", style = MaterialTheme.typography.bodySmall)
    }
}

/** A sale invoice of finished pieces: buyer, lines, prepayment, cash and credit. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewSaleScreen(vm: NewSaleViewModel, onBack: () -> Unit) {
    // uiState is kept as a State for PartyRowItem, while ui reads its value for use in this
    // function.
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    val customers = vm.customers.collectAsState()
    val stock by vm.stock.collectAsState()
    val busy by vm.busy.state.collectAsState()
    val showCustomerPicker = remember { mutableStateOf(false) }
    val pickerFor = remember { mutableStateOf<Long?>(null) }
    // A customer counts as new only when the name is not blank and NameMatch.exact finds no
    // registered match. An empty name is therefore never new. derivedStateOf recomputes this only
    // when ui or customers changes.
    val customerIsNew = remember { derivedStateOf { ui.customer.isNotBlank() && NameMatch.exact(ui.customer, customers.value) == null } }

    if (showCustomerPicker.value) {
        val names = customers.value
        AppAlertDialog(
            onDismiss = { showCustomerPicker.value = false },
            title = { Text("مشتریانِ ثبت‌شده") },
            text = {
                LazyColumn(Modifier.heightIn(max = 400.dp)) {
                    // Each entry is built by CustomerPickerEntry, then called with the item scope
                    // and its index.
                    items(names.size) { i -> CustomerPickerEntry(names, vm, showCustomerPicker)(this, i) }
                }
            },
            confirm = { TextButton(onClick = { showCustomerPicker.value = false }) { Text("بستن") } },
        )
    }
    // key is the draft line's key, so vm.pick(key, s) fills that line, and clearing pickerFor then
    // closes the dialog.
    pickerFor.value?.let { key ->
        AppAlertDialog(
            onDismiss = { pickerFor.value = null },
            title = { Text("انتخابِ کالا") },
            text = {
                LazyColumn(Modifier.heightIn(max = 400.dp)) {
                    if (stock.isEmpty()) item { Text("انبارِ محصول خالی است.") }
                    // Stock rows are keyed by id. The empty-stock notice above appears only when
                    // there is nothing to list.
                    items(stock, key = { it.id }) { s ->
                        Text(
                            "${s.name}" + (if (s.size.isBlank()) "" else " • سایز ${s.size}") + " — " + stockText(s.qty),
                            Modifier.fillMaxWidth().clickable { vm.pick(key, s); pickerFor.value = null }.padding(vertical = 10.dp),
                        )
                    }
                }
            },
            confirm = { TextButton(onClick = { pickerFor.value = null }) { Text("بستن") } },
        )
    }

    ListScreen("فروشِ نو", onBack, spacing = 12.dp) {
        item { PartyRowItem(vm, uiState, customerIsNew)(this) }
        item { OpenPickerItem(showCustomerPicker, customers)(this) }
        // Lines are keyed by their own key, so a line's fields stay with it when another line is
        // removed.
        items(ui.lines, key = { it.key }) { line -> LineRow(line, vm, pickerFor) }
        item { OutlinedButton(onClick = remember(vm) { AddLineAction(vm) }) { Text("سطرِ تازه") } }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("جمعِ فاکتور: ${afn(ui.total)}", style = MaterialTheme.typography.titleMedium)
                // The prepayment switch appears only when the customer has a positive prepayment,
                // and the amount it shows is ui.held.
                if (ui.prepay > 0) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Switch(checked = ui.usePrepay, onCheckedChange = remember(vm) { UsePrepaySetter(vm) })
                    Text("بیعانه کم شود (${afn(ui.held)})")
                }
                // The tendered amount is kept as digits. How it splits into cash and credit is
                // decided by the view model and shown in the line below.
                OutlinedTextField(
                    ui.tendered, { vm.setTendered(digitsOnly(it)) }, Modifier.fillMaxWidth(),
                    label = { Text("نقد اخذشده (خالی = تمام نقد)") }, singleLine = true,
                )
                // The held and credit parts appear only when positive. Any credit turns the line
                // the error colour so a credit sale stands out.
                Text(
                    "نقد ${afn(ui.cash)}" + (if (ui.held > 0) " • از بیعانه ${afn(ui.held)}" else "") +
                        (if (ui.credit > 0) " • نسیه ${afn(ui.credit)}" else ""),
                    color = if (ui.credit > 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
            }
        }
        ui.message?.let { m ->
            item { Text(m, color = if (ui.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
        }
        item {
            // Submit needs at least one line, and the busy flag from vm.busy shows progress while
            // a submit is running.
            BusyButton("ثبتِ فاکتور", vm::submit, Modifier.fillMaxWidth(), enabled = ui.lines.isNotEmpty(), busy = busy)
        }
        // The last item's content comes from NewSaleButtonItem, so it sits below the submit
        // button.
        item(content = NewSaleButtonItem(vm).content)
    }
}
