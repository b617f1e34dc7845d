/*
 * Renders one lazy-list card where the user sets a procurement's supplier, note and payment
 * source. Every value is read from the ui state and written back only through vm setters. The
 * supplier can be typed, taken from suggestions, or chosen through a picker that this card only
 * opens by setting showSupplierPicker. Choosing the CREDIT payment source adds an explanatory note
 * under the payment choices.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brarirex.ui.components.NameSuggestions
import com.brarirex.ui.vm.ProcurementUi
import com.brarirex.ui.vm.ProcurementViewModel

@Composable
internal fun LazyItemScope.ProcurementSupplierItem(
    vm: ProcurementViewModel,
    ui: State<ProcurementUi>,
    supplierIsNew: State<Boolean>,
    suppliers: State<List<String>>,
    showSupplierPicker: MutableState<Boolean>,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // The comparison ignores case, so "credit" or "Credit" in paymentSource also selects the
        // credit note further down; it is recomputed on each recomposition.
        val creditSelected = ui.value.paymentSource.equals("CREDIT", ignoreCase = true)
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The field shows an error whenever supplier is empty or whitespace only; its
            // supporting text is delegated to SupplierSupportText along with supplierIsNew.
            OutlinedTextField(
                value = ui.value.supplier,
                onValueChange = remember(vm) { { vm.setSupplier(it) } },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("فروشنده") },
                isError = ui.value.supplier.isBlank(),
                supportingText = {
                    SupplierSupportText(ui, supplierIsNew)
                },
                singleLine = true,
            )

            // Suggestions go through the same setSupplier path as typing, so picking one replaces
            // the field's content.
            NameSuggestions(ui.value.supplier, suppliers.value, remember(vm) { { vm.setSupplier(it) } })
            // The button only sets showSupplierPicker to true; closing it is left to whatever else
            // reads that state.
            OutlinedButton(onClick = remember { { showSupplierPicker.value = true } }, modifier = Modifier.fillMaxWidth(), content = { SupplierPickerButtonText(suppliers) })

            OutlinedTextField(value = ui.value.note, onValueChange = remember(vm) { { vm.setNote(it) } }, modifier = Modifier.fillMaxWidth(), label = { Text("یادداشت") }, singleLine = true)

            Text("پرداخت از:", style = MaterialTheme.typography.labelLarge)
            // FlowRow wraps the payment choices onto further lines when they exceed the card
            // width.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                PaymentChoices(vm, ui)
            }

            if (creditSelected) {
                Text(
                    "خرید نسیه: پول اکنون کم نمی‌شود و به‌عنوان بدهی فروشنده ثبت می‌شود. بعداً از «دفتر کل» تسویه کنید.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
