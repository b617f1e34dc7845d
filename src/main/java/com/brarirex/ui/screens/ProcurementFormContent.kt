/*
 * Renders the add-item form of the procurement screen inside the caller's column scope. Each text
 * field shows one string from ProcurementUi and sends every edit to the matching view-model
 * callback, so the view model owns all input. The button passes the entered values to addClicked,
 * and a preview line appears only when quantity and per-pack parse to usable numbers.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.ProcurementUi
import com.brarirex.ui.vm.ProcurementViewModel

internal object ProcurementFormContent {
    @Composable
    fun ColumnContent(columnScope: ColumnScope, vm: ProcurementViewModel, uiState: State<ProcurementUi>) {
        // Reading the State through a delegate makes this composable recompose whenever the view
        // model publishes a new ProcurementUi.
        val state by uiState
        with(columnScope) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("افزودن قلم", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // The field is controlled, so typed text appears only after nameChanged updates
                // state.name.
                OutlinedTextField(state.name, vm::nameChanged, Modifier.fillMaxWidth(),
                    label = { Text("نام قلم") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(state.unit, vm::unitChanged, modifier = Modifier.weight(1f),
                        label = { Text("واحد") }, placeholder = { Text("بسته") }, singleLine = true)
                    // The number keyboard is only a hint, so non-numeric text can still arrive,
                    // which is why the preview parses leniently.
                    OutlinedTextField(state.qty, vm::qtyChanged, modifier = Modifier.weight(1f),
                        label = { Text("تعداد") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                }
                OutlinedTextField(state.unitPrice, vm::unitPriceChanged, modifier = Modifier.fillMaxWidth(),
                    label = { Text("قیمت واحد") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                OutlinedTextField(state.perPack, vm::perPackChanged, modifier = Modifier.fillMaxWidth(),
                    label = { Text("تعداد در هر بسته") }, placeholder = { Text("1") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                // Preview of how many single items go into stock when packs are entered
                val per = state.perPack.toIntOrNull() ?: 0
                // Blank or unparseable input becomes 0, which hides the preview. For example,
                // perPack "12" and qty "3" show 36 = 3 × 12, while qty "2.5" with perPack "4"
                // shows 10 but a pack count of 2, because both values are truncated by toLong.
                val n = state.qty.toDoubleOrNull() ?: 0.0
                // A per-pack count of 1 or less means single items, so there is nothing to expand.
                if (per > 1 && n > 0) {
                    Text(
                        "وارد انبار می‌شود: ${fa((n * per).toLong())} عدد (${fa(n.toLong())} ${state.unit.ifBlank { "بسته" }} × ${fa(per.toLong())})",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                Button(onClick = vm::addClicked, modifier = Modifier.fillMaxWidth()) {
                    Text("افزودن")
                }
            }
        }
    }
}
