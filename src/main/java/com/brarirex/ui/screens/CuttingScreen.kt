/*
 * Lists the orders waiting to be cut and records a cut through a dialog. A row's record button
 * clears any old message and stores that order in local state, which opens CutDialog. The dialog
 * passes its raw field text and its close callback to vm.record. The shared message flow shows in
 * the list when present, and inside the dialog only when it is flagged as an error.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.Order
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.fa
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.CuttingViewModel

/** The cutting table: orders to cut; a recorded cut sends the order on to sewing. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CuttingScreen(vm: CuttingViewModel, onOpenOrder: (String) -> Unit, onBack: () -> Unit) {
    val orders by vm.orders.collectAsState()
    val message by vm.message.collectAsState()
    // Non-null while the cut dialog is open. onDone sets it back to null, which closes the dialog.
    var cutting by remember { mutableStateOf<Order?>(null) }
    ListScreen("برش", onBack) {
        // message is a pair of text and error flag. Errors use the error colour, and anything else
        // uses the primary colour.
        message?.let { (text, error) ->
            item { Text(text, color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
        }
        if (orders.isEmpty()) item { Text("سفارشی برای برش نیست.") }
        // Keyed by order id as a string, so ids must be unique within the list.
        items(orders, key = { it.id.toString() }) { o ->
            Card {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // The size part is left out when the size is blank.
                        Text("${o.designTitle} — ${fa(o.qty)} عدد${if (o.size.isBlank()) "" else " • سایز ${o.size}"}", fontWeight = FontWeight.Medium)
                        // A blank customer name or date is filtered out before joining, so no
                        // stray separator appears.
                        OrderCodeLine("", o.orderCode, listOf(o.customerName, PersianDate.short(o.createdAt)).filter { it.isNotBlank() }.joinToString(" · "))
                    }
                    TextButton(onClick = { onOpenOrder(o.id.toString()) }) { Text("سفارش") }
                    // Clearing the message first stops an earlier error from showing in the dialog
                    // being opened.
                    Button(onClick = { vm.message.value = null; cutting = o }) { Text("ثبتِ برش") }
                }
            }
        }
    }
    // Composed only while an order is selected.
    cutting?.let { o -> CutDialog(vm, o) { cutting = null } }
}

/** Who cut, how many pieces, the waste and a note; the cutters on record are offered as chips. */
@Composable
private fun CutDialog(vm: CuttingViewModel, order: Order, onDone: () -> Unit) {
    val names by vm.cutterNames.collectAsState()
    val message by vm.message.collectAsState()
    // Fields are remembered for each showing of the dialog, and pieces starts at the order's
    // quantity.
    var cutter by remember { mutableStateOf("") }
    var pieces by remember { mutableStateOf(order.qty.toString()) }
    var waste by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Confirm does not call onDone itself. It passes onDone to vm.record together with the
    // unparsed field text, so whether and when the dialog closes is decided by record.
    AppAlertDialog(
        onDismiss = onDone,
        title = { Text("برشِ ${order.orderCode}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(cutter, { cutter = it }, Modifier.fillMaxWidth(), label = { Text("برشکار") }, singleLine = true)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A chip counts as selected when its name equals the trimmed cutter text, so
                    // trailing spaces still match. Tapping a chip replaces the field with that
                    // name.
                    names.forEach { n -> FilterChip(n == cutter.trim(), { cutter = n }, label = { Text(n) }) }
                }
                OutlinedTextField(pieces, { pieces = digitsOnly(it) }, Modifier.fillMaxWidth(), label = { Text("شمارِ قطعه‌ها") }, singleLine = true)
                OutlinedTextField(waste, { waste = it }, Modifier.fillMaxWidth(), label = { Text("ضایعات") }, singleLine = true)
                OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { Text("یادداشت") })
                // Only error messages show here, since the pair's second part is the error flag.
                message?.takeIf { it.second }?.let { Text(it.first, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirm = { TextButton(onClick = { vm.record(order, cutter, pieces, waste, note, onDone) }) { Text("ثبت") } },
        dismiss = { TextButton(onClick = onDone) { Text("انصراف") } },
    )
}
