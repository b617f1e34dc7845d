/*
 * Shows one order from OrderDetailViewModel. It collects the order, fabrics, work items, payments
 * and UI message flows as Compose state and lays them out in a ListScreen in a fixed order: the
 * header card, the stage bar, an optional message card, the work-items card, then the actions
 * item. The actions item gets a coroutine scope, the LocalDocs value, the order and the view model
 * along with the fabrics, work-item and payment States, so it can act on them. Until the order
 * flow yields a non-null value, only the title is drawn.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.platform.LocalDocs
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.components.OrderStageBar
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.OrderDetailViewModel

/** One order: its stage, materials and work, and its invoice to print or save. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(vm: OrderDetailViewModel, onBack: () -> Unit) {
    val ui = vm.ui.collectAsState()
    // Only the order is read through .value here, so it is a plain snapshot. The other collected
    // values stay State objects and are handed on as such.
    val order = vm.order.collectAsState().value
    val fabrics = vm.fabrics.collectAsState()
    val workItems = vm.workItems.collectAsState()
    val payments = vm.payments.collectAsState()
    val scope = rememberCoroutineScope()
    val docs = LocalDocs.current
    // While the order is still null, orEmpty leaves the title as the prefix alone, with no code
    // after it.
    ListScreen("سفارش ${order?.orderCode.orEmpty()}", onBack, spacing = 12.dp) {
        // Leaves the list builder with no items, so nothing below depends on a null order.
        if (order == null) return@ListScreen
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The size suffix is added only when the size is non-blank. A blank size gives
                    // just the title and the count.
                    Text("${order.designTitle} — ${fa(order.qty)} عدد${if (order.size.isBlank()) "" else " • سایز ${order.size}"}", fontWeight = FontWeight.SemiBold)
                    OrderCodeLine("", order.orderCode, PersianDate.short(order.createdAt))
                    if (order.customerName.isNotBlank()) Text("مشتری: ${order.customerName}")
                    // Each fabric line uses fmtNum, which is defined in ProductionOrderScreen.kt,
                    // so amounts drop a needless fraction before the unit and the total.
                    fabrics.value.forEach { Text("${it.name}: ${it.amount.fmtNum()} ${it.unit} — ${afn(it.total)}") }
                    // The agreed price is shown only when it is above zero, so zero hides the
                    // line.
                    if (order.agreedPrice > 0) Text("بهای توافقی: ${afn(order.agreedPrice)}")
                }
            }
        }
        item { OrderStageBar(order.status) }
        // The message card exists only while the UI state holds a message. Its colour is the error
        // container when isError is set and the primary container otherwise.
        ui.value.message?.let { msg ->
            item {
                Card(
                    Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = if (ui.value.isError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.primaryContainer,
                    ),
                ) { OrderDetailMessage(msg, ui)(this) }
            }
        }
        item { OrderWorkItemsCard(workItems, order) }
        // The fabrics, work items and payments are passed as State objects rather than values, so
        // the actions item reads their current values itself.
        item { OrderDetailActions(scope, docs, order, fabrics, workItems, payments, vm)(this) }
    }
}
