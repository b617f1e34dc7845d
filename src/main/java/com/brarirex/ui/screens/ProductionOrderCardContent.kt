/*
 * Renders the form for recording material taken from stock for production: pick a material, enter
 * an amount, choose whether that amount covers the whole run or each piece, then save. Every
 * displayed value is read from ui, and every edit is forwarded to vm. The only state touched here
 * is the caller-owned pickerOpen flag. The button sets it, and dismissing the menu or picking an
 * item clears it.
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
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.brarirex.data.entities.MaterialStock
import com.brarirex.ui.platform.AppDropdownMenu
import com.brarirex.ui.vm.ProductionUi
import com.brarirex.ui.vm.ProductionViewModel

/**
 * As a ColumnScope extension, this must be called inside a Column, and it nests its own padded
 * Column there.
 */
@Composable
internal fun ColumnScope.ProductionOrderCardContent(
    onGoProcurement: (() -> Unit)?,
    vm: ProductionViewModel,
    materials: List<MaterialStock>,
    pickerOpen: MutableState<Boolean>,
    ui: ProductionUi,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("مصرف مواد از انبار", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // With no materials, a warning appears, but the picker and save button still render; the
        // menu then opens empty.
        if (materials.isEmpty()) {
            Text("انبار مواد خالی است. اول از بخش «خرید مواد» مواد را وارد کنید.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            // A null navigation callback hides the procurement shortcut.
            if (onGoProcurement != null) {
                OutlinedButton(onClick = onGoProcurement, modifier = Modifier.fillMaxWidth()) { Text("بخش خرید مواد") }
            }
        }
        OutlinedButton(onClick = { pickerOpen.value = true }, modifier = Modifier.fillMaxWidth()) {
            // A blank name means nothing is picked yet, so the placeholder shows; long names are
            // cut to one line with an ellipsis.
            Text(ui.materialName.ifBlank { "انتخاب ماده از انبار…" }, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        AppDropdownMenu(pickerOpen.value, { pickerOpen.value = false }) {
            // Choosing an item hands the stock to vm and closes the menu in the same click.
            materials.forEach { stock ->
                DropdownMenuItem(
                    text = { Text(stock.name) },
                    onClick = {
                        vm.onStockPicked(stock)
                        pickerOpen.value = false
                    },
                )
            }
        }
        // The field is controlled, so typed text appears only after vm.setAmount updates
        // ui.amount. The decimal keyboard is only a hint, and any parsing is left to vm.
        OutlinedTextField(ui.amount, vm::setAmount, label = { Text("مقدار مصرف (${ui.unit})") }, singleLine = true, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.Top) {
            // The two chips act as a radio pair over one boolean, so exactly one is always
            // selected.
            FilterChip(selected = !ui.amountPerPiece, onClick = { vm.setAmountPerPiece(false) }, label = { Text("کل تولید") })
            FilterChip(selected = ui.amountPerPiece, onClick = { vm.setAmountPerPiece(true) }, label = { Text("به ازای هر قطعه") })
        }
        // Saving is delegated entirely to vm.save, with no checks here.
        Button(onClick = vm::save, modifier = Modifier.fillMaxWidth()) { Text("ثبت مصرف از انبار") }
    }
}
