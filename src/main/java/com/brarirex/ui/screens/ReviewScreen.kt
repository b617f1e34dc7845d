/*
 * Lists the orders in quality review, one card each, and drives approval or rejection through
 * ReviewViewModel. The screen owns three remembered pieces of UI state: pickMap holds the chosen
 * inspector per order-id string, menuMap holds whether each card's dropdown is open, and
 * rejectTarget holds the order whose reject dialog is showing. Each list item builds a
 * ReviewItemContent, which passes this state to ReviewCardContent. Approve calls vm.approve at
 * once. Reject only sets rejectTarget, and the dialog at the bottom collects a problem and an
 * optional tailor before calling vm.reject.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.Order
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.format.fa
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.platform.AppDropdownMenu
import com.brarirex.ui.platform.AppDropdownMenuItem
import com.brarirex.ui.vm.ReviewViewModel

/** Quality review: each order's pieces in review, passed into stock or sent back by the chosen inspector. */
@Composable
fun ReviewScreen(vm: ReviewViewModel, onBack: () -> Unit) {
    val orders by vm.orders.collectAsState()
    val message by vm.message.collectAsState()
    val designCodes = vm.designCodeByOrder.collectAsState()
    val inspectors = vm.inspectors.collectAsState()
    // The pick and menu entries are never removed here, so an entry stays in its map after its
    // order leaves the list.
    val pickMap = remember { mutableStateMapOf<String, String>() }
    val menuMap = remember { mutableStateMapOf<String, Boolean>() }
    val rejectTarget = remember { mutableStateOf<Order?>(null) }
    ListScreen("نظارت", onBack, message) {
        if (orders.isEmpty()) item { Text("سفارشی در نظارت نیست.") }
        // Items are keyed by the order-id string, the same key that pickMap, menuMap and the
        // pieces map use.
        items(orders.size, key = { orders[it].id.toString() }) {
            // A fresh ReviewItemContent is built for each item on every composition and is invoked
            // with the item scope and the index.
            ReviewItemContent(orders, pickMap, menuMap, designCodes, inspectors, vm, rejectTarget)(this, it)
        }
    }
    // The dialog is drawn outside the list whenever rejectTarget holds an order; dismissing,
    // cancelling and confirming all set it back to null.
    rejectTarget.value?.let { o ->
        val tailors = vm.tailorsByOrder.collectAsState().value[o.orderCode].orEmpty()
        // Keying on o.id resets the problem text and the tailor choice whenever a different order
        // is targeted.
        var problem by remember(o.id) { mutableStateOf("") }
        // A tailor is preselected only when exactly one is listed: singleOrNull gives null for
        // zero or several tailors, and orEmpty turns that into "". The preselection is taken once
        // per order and is not redone if the tailor list updates later.
        var tailor by remember(o.id) { mutableStateOf(tailors.singleOrNull().orEmpty()) }
        AppAlertDialog(
            onDismiss = { rejectTarget.value = null },
            title = { Text("ردِ «${o.orderCode}»") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(problem, { problem = it }, Modifier.fillMaxWidth(), label = { Text("ایراد") })
                    Text("کارِ کدام خیاط؟", style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The "unknown" chip stands for the empty string, so vm.reject receives ""
                        // when no tailor is chosen.
                        FilterChip(tailor.isEmpty(), { tailor = "" }, label = { Text("معلوم نیست") })
                        tailors.forEach { t -> FilterChip(tailor == t, { tailor = t }, label = { Text(t) }) }
                    }
                }
            },
            confirm = {
                TextButton(onClick = { vm.reject(o, pickMap[o.id.toString()].orEmpty(), problem, tailor); rejectTarget.value = null }) { Text("برگرداندن به دوخت") }
            },
            dismiss = { TextButton(onClick = { rejectTarget.value = null }) { Text("انصراف") } },
        )
    }
}

/** One order in review: the inspector's pick, then pass or send back. */
@Composable
internal fun ReviewCardContent(
    o: Order,
    menuOpen: Boolean,
    designCodeByOrder: State<Map<String, String>>,
    menuMap: SnapshotStateMap<String, Boolean>,
    picked: String,
    inspectors: State<List<String>>,
    pickMap: SnapshotStateMap<String, String>,
    vm: ReviewViewModel,
    rejectTarget: MutableState<Order?>,
) {
    val key = o.id.toString()
    // Reads the count of pieces in review for this order, showing 0 when the view model has no
    // entry for it.
    val inReview = vm.pieces.collectAsState().value[key]?.inReview ?: 0
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(o.designTitle.ifBlank { o.orderCode }, fontWeight = FontWeight.Bold)
            Text("در نظارت: ${fa(inReview)} از ${fa(o.qty)}", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
        }
        // The design code is looked up by order code rather than by id, and is empty when missing.
        OrderCodeLine(designCodeByOrder.value[o.orderCode].orEmpty(), o.orderCode, o.customerName)
        Box {
            // Setting the map entry opens the menu: ReviewItemContent reads it back as menuOpen on
            // the next composition.
            OutlinedButton(onClick = { menuMap[key] = true }) { Text(picked.ifBlank { "ناظر را انتخاب کنید" }) }
            AppDropdownMenu(menuOpen, { menuMap[key] = false }) {
                // Choosing an inspector stores it for this order and closes the menu in the same
                // click.
                inspectors.value.forEach { n -> AppDropdownMenuItem({ Text(n) }, { pickMap[key] = n; menuMap[key] = false }) }
            }
        }
        if (inspectors.value.isEmpty()) Text("هنوز ناظری ثبت نشده.", color = MaterialTheme.colorScheme.error)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons need a non-blank pick. Approve passes picked as it is, while reject
            // reads pickMap again when its dialog is confirmed.
            Button(onClick = { vm.approve(o, picked) }, Modifier.weight(1f), enabled = picked.isNotBlank()) { Text("تأیید") }
            OutlinedButton(onClick = { rejectTarget.value = o }, Modifier.weight(1f), enabled = picked.isNotBlank()) { Text("رد") }
        }
    }
}
