/*
 * Collects goods returned to a supplier. The form state is held here in remembered MutableStates:
 * supplier, the picked material as a name and unit pair, quantity, amount, the refund toggle and
 * the cash box. These are handed to PurchaseReturnFieldsItem and PurchaseReturnSubmitItem. The
 * view model supplies the materials, the suppliers, a busy flag and a message pair of a success
 * flag and text. The fields and submit items appear only once a material is picked.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.NameSuggestions
import com.brarirex.ui.vm.PurchaseReturnViewModel

/** Goods back to a supplier: who, which material, how much, and whether the money comes back in cash. */
@Composable
fun PurchaseReturnScreen(vm: PurchaseReturnViewModel, onBack: () -> Unit) {
    val materials by vm.materials.collectAsState()
    val suppliers by vm.suppliers.collectAsState()
    val busy = vm.busy.collectAsState()
    val message by vm.message.collectAsState()
    val supplier = remember { mutableStateOf("") }
    val picked = remember { mutableStateOf<Pair<String, String>?>(null) }
    val qty = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val refundCash = remember { mutableStateOf(true) }
    // Defaults to the wallet. It keeps its value while cash refund is off.
    val cashBox = remember { mutableStateOf("WALLET") }
    // Runs whenever the message changes. On success (first == true), it clears quantity and amount
    // but keeps the supplier, material and refund choices for the next entry.
    LaunchedEffect(message) { if (message?.first == true) { qty.value = ""; amount.value = "" } }

    ListScreen("برگشت از خرید", onBack) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    supplier.value, { supplier.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("فروشنده") }, singleLine = true,
                )
                NameSuggestions(supplier.value, suppliers, { supplier.value = it })
                Text("کدام قلم:", style = MaterialTheme.typography.labelLarge)
                if (materials.isEmpty()) Text("انبارِ مواد خالی است.")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    materials.forEach { m ->
                        val key = m.name to m.unit
                        FilterChip(selected = picked.value == key, onClick = { picked.value = key }, label = { Text("${m.name} (${m.unit})") })
                    }
                }
            }
        }
        picked.value?.let { p ->
            item { PurchaseReturnFieldsItem(materials.firstOrNull { it.name == p.first && it.unit == p.second }, picked, qty, amount) }
            item {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Switch(refundCash.value, { refundCash.value = it })
                        Text(if (refundCash.value) "  پول نقد برمی‌گردد به:" else "  از بدهیِ ما به فروشنده کم می‌شود")
                    }
                    // The cash-box chips show only when the refund comes back as cash. Otherwise
                    // the amount reduces what is owed to the supplier.
                    if (refundCash.value) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf("WALLET" to "صندوق", "BANK" to "بانک").forEach { (k, label) ->
                            FilterChip(selected = cashBox.value == k, onClick = { cashBox.value = k }, label = { Text(label) })
                        }
                    }
                }
            }
            item { PurchaseReturnSubmitItem(vm, qty, amount, busy, supplier, picked, refundCash, cashBox) }
        }
        // Success comes as true, so the notice is an error only when ok is false.
        message?.let { (ok, text) -> item { NoticeText(text, error = !ok) } }
    }
}

@Composable
internal fun PurchaseReturnPickedLabel(picked: MutableState<Pair<String, String>?>) {
    // The label shows the picked unit, or empty brackets when nothing is picked.
    Text("مقدار برگشتی (${picked.value?.second.orEmpty()})")
}
