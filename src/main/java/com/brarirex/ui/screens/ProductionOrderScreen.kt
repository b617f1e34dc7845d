/*
 * Assembles the production-order form from ProductionViewModel. It collects the form state and the
 * lookup lists (materials, designs, sizes, work costs, customer names, per-design totals and
 * pricing), and sends every field change back through a view-model setter, so the view model owns
 * all form values. The adding state names which "new item" dialog is open, and the when after the
 * list shows the matching NameDialog. The last card takes the unit cost from the form and asks
 * pricing for advice. fmtNum here is also used by the order detail screen.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.NameSuggestions
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.qtyFa
import com.brarirex.ui.vm.ProductionViewModel
import com.brarirex.ui.vm.estimatedUnitCost
import com.brarirex.util.NameMatch

/** An amount without a needless fraction, in Persian digits. */
internal fun Double.fmtNum(): String = qtyFa(this)

/** Starting a production order: design, size, count, materials from stock, work, cost and price. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductionOrderScreen(vm: ProductionViewModel, onGoProcurement: (() -> Unit)?, onOpenOrder: (String) -> Unit, onBack: () -> Unit) {
    // uiState is kept as a State for the message and lines items, which read it themselves. ui is
    // the snapshot this body uses.
    val uiState = vm.ui.collectAsState()
    val ui = uiState.value
    val materials by vm.materials.collectAsState()
    val designs by vm.designs.collectAsState()
    val sizes by vm.sizes.collectAsState()
    val works by vm.workCosts.collectAsState()
    val customers by vm.customerNames.collectAsState()
    val totals by vm.designTotals.collectAsState()
    val pricing by vm.pricing.collectAsState()
    val pickerOpen = remember { mutableStateOf(false) }
    // Holds "design", "size", "work" or null. It picks the dialog drawn after the list.
    var adding by remember { mutableStateOf<String?>(null) }
    ListScreen("شروعِ تولید", onBack, spacing = 12.dp) {
        ui.message?.let { msg ->
            item { ProductionMessageItem(uiState, msg) }
            // The "view order" button shows only alongside a message, and only when lastOrder is
            // set.
            ui.lastOrder?.let { id -> item { TextButton(onClick = { onOpenOrder(id) }) { Text("دیدنِ سفارش") } } }
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(ui.title, vm::setTitle, Modifier.fillMaxWidth(), label = { Text("طرح") }, singleLine = true)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        designs.forEach { d ->
                            val made = totals[d.title]?.let { " (${fa(it)})" }.orEmpty()
                            // A design chip is selected by NameMatch.same, while size chips below
                            // compare titles with plain equality.
                            FilterChip(NameMatch.same(d.title, ui.title), { vm.setTitle(d.title) }, label = { Text(d.title + made) })
                        }
                        TextButton(onClick = { adding = "design" }) { Text("+ طرحِ تازه") }
                    }
                    OutlinedTextField(ui.sizeTitle, vm::setSize, Modifier.fillMaxWidth(), label = { Text("سایز") }, singleLine = true)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        sizes.forEach { s -> FilterChip(s.title == ui.sizeTitle, { vm.setSize(s.title) }, label = { Text(s.title) }) }
                        TextButton(onClick = { adding = "size" }) { Text("+ سایزِ تازه") }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(ui.qty, vm::setQty, Modifier.weight(1f), label = { Text("تعداد") }, singleLine = true)
                        OutlinedTextField(ui.unitPrice, vm::setUnitPrice, Modifier.weight(1f), label = { Text("قیمتِ فروشِ هر عدد") }, singleLine = true)
                    }
                    // The due-days text goes to the view model as typed. The label allows a
                    // negative value for a past date.
                    OutlinedTextField(ui.dueDays, vm::setDueDays, Modifier.fillMaxWidth(), label = { Text("تحویل تا چند روز دیگر (اختیاری؛ گذشته با منفی)") }, singleLine = true)
                    OutlinedTextField(ui.customer, vm::setCustomer, Modifier.fillMaxWidth(), label = { Text("مشتری (اختیاری)") }, singleLine = true)
                    NameSuggestions(ui.customer, customers, onPick = vm::setCustomer)
                }
            }
        }
        item { Card(Modifier.fillMaxWidth()) { ProductionOrderCardContent(onGoProcurement, vm, materials, pickerOpen, ui) } }
        item { Card(Modifier.fillMaxWidth()) { ProductionLinesColumn(uiState, vm) } }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("کارها (بها برای هر عدد)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        works.forEach { w ->
                            val on = ui.workItems.any { it.title == w.title }
                            FilterChip(on, { if (on) vm.removeWork(w.title) else vm.addWork(w.title, w.price) }, label = { Text("${w.title} ${afn(w.price)}") })
                        }
                        TextButton(onClick = { adding = "work" }) { Text("+ کارِ تازه") }
                    }
                }
            }
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The cost comes from the form's current state, so it follows each edit to
                    // materials, works or quantity.
                    val cost = ui.estimatedUnitCost()
                    val advice = pricing.advise(ui.title, cost)
                    val wage = pricing.wageOf(ui.title)
                    Text("بهای تمام‌شدهٔ هر عدد (مواد و کارها): ${afn(cost)}", fontWeight = FontWeight.SemiBold)
                    if (wage > 0) Text("مزدِ معمولِ دوختِ این طرح: ${afn(wage)}")
                    // The usual price and its sample count show only when pricing returns one for
                    // this title.
                    advice.usualPrice?.let { Text("قیمتِ معمولِ این طرح: ${afn(it)} (${fa(advice.samples)} سفارش)") }
                    if (advice.usualBelowCost) Text("قیمتِ معمول از بهای تمام‌شده کمتر است!", color = MaterialTheme.colorScheme.error)
                    // The suggested price is hidden while the cost is zero, so an empty form
                    // suggests nothing.
                    if (cost > 0) Text("قیمتِ پیشنهادی: ${afn(advice.suggested)}", color = MaterialTheme.colorScheme.primary)
                }
            }
        }
        item { CompleteProductionButtonItem(vm) }
    }
    // Any other value, including null, draws no dialog. Each save calls the view model and clears
    // adding. The design dialog starts from the current title and the size dialog from the current
    // size. The work price is reduced to digits and parsed, so a blank price becomes 0.
    when (adding) {
        "design" -> NameDialog("طرحِ تازه", "نامِ طرح", ui.title, "کد (اختیاری)", "", false, null, { adding = null }) { a, b ->
            vm.addDesign(a, b); adding = null
        }
        "size" -> NameDialog("سایزِ تازه", "سایز", ui.sizeTitle, null, "", false, null, { adding = null }) { a, _ ->
            vm.addSize(a); adding = null
        }
        "work" -> NameDialog("کارِ تازه", "نامِ کار", "", "بها برای هر عدد", "", true, null, { adding = null }) { a, b ->
            vm.addWork(a, digitsOnly(b).toLongOrNull() ?: 0); adding = null
        }
    }
}
