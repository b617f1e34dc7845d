/*
 * Shows one Compose form that records either an outgoing payment or an incoming receipt through
 * MoneyMoveViewModel. Form fields live in local remembered state, and the view model's ui and busy
 * flows are collected for the payee list, result messages and loading. Small private composables
 * draw each list row and report edits back through callbacks. On submit, a payment first goes to
 * checkPayment, and any warnings open GuardDialog before submit() runs. A receipt calls submit()
 * directly.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarirex.data.EntryGuard
import com.brarirex.ui.components.GuardDialog
import com.brarirex.ui.vm.MoneyMoveUi
import com.brarirex.ui.vm.MoneyMoveViewModel
import com.brarirex.ui.vm.PayeeOption
import com.brarirex.ui.vm.payeeTypes

// Payment ↔ Receipt — one unified form for recording a Payment (money OUT) or a
// Receipt (money IN). The Payment/Receipt toggle is passed on to submit(), together
// with the payee, the amount, a pay-from source and a note.
@Composable
fun MoneyMoveScreen(
    vm: MoneyMoveViewModel,
    startAsPayment: Boolean,
    onBack: () -> Unit,
) {
    val ui by vm.ui.collectAsState()
    val busy by vm.busy.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    // Seeded from startAsPayment only on first composition, so later changes to that argument do
    // not flip the toggle.
    var isPayment by remember { mutableStateOf(startAsPayment) }
    // payeeTypes must be non-empty, because first() throws on an empty list. Each entry is a pair
    // whose first value is the type key.
    var type by remember { mutableStateOf(payeeTypes.first().first) }
    var name by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    var source by remember { mutableStateOf("WALLET") }
    var note by remember { mutableStateOf("") }
    var pickerOpen by remember { mutableStateOf(false) }

    // Abnormal-entry guard: warnings found before submitting are confirmed in a dialog.
    var warnings by remember { mutableStateOf<List<EntryGuard.Warning>>(emptyList()) }
    // Keyed only on vm, but it reads the state delegates when called, so it always submits the
    // current field values. Text that does not parse, such as "12a", becomes 0L.
    val doSubmit: () -> Unit = remember(vm) {
        { vm.submit(type, name.trim(), amount.toLongOrNull() ?: 0L, isPayment, source, note) }
    }
    // A non-empty list keeps the dialog shown. Each dialog action clears the list, which closes
    // it.
    if (warnings.isNotEmpty()) {
        GuardDialog(
            warnings = warnings,
            onConfirm = { warnings = emptyList(); doSubmit() },
            onAmountEdit = { amount = it.toString(); warnings = emptyList() },
            onDismiss = { warnings = emptyList() },
        )
    }

    // Restarts whenever the message changes. A null message skips the block.
    LaunchedEffect(ui.message) {
        ui.message?.let {
            snackbar.showSnackbar(it)
            // ui.done is read before clearMessage(), so the field reset follows the state that
            // came with this message. showSnackbar suspends until the snackbar is dismissed, so
            // the clear happens after that.
            val wasDone = ui.done
            vm.clearMessage()
            // Only a completed entry empties the amount and note. Payee, type and source stay set
            // for the next entry.
            if (wasDone) { amount = ""; note = "" }
        }
    }

    // Null when no listed payee matches both the current type and name.
    val selected = ui.payees.firstOrNull { it.type == type && it.name == name }

    Scaffold(
        topBar = { MoneyMoveTopBar(isPayment, onBack) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { PaymentToggleItem(isPayment, onToggle = { isPayment = it }) }
            item {
                PayeePickerItem(
                    ui = ui,
                    type = type,
                    name = name,
                    pickerOpen = pickerOpen,
                    onTypeChanged = { type = it; name = ""; pickerOpen = false },
                    onPickerToggled = { pickerOpen = it },
                    onPayeeSelected = { name = it.name },
                )
            }
            // The payee card appears only after a name is chosen.
            if (name.isNotBlank()) {
                item { SelectedPayeeItem(name = name, selected = selected, isPayment = isPayment) }
            }
            item {
                AmountItem(
                    amount = amount,
                    onAmountChanged = { amount = it },
                    source = source,
                    onSourceChanged = { source = it },
                    ui = ui,
                    note = note,
                    onNoteChanged = { note = it },
                )
            }
            item {
                // Only payments go through the abnormal-entry check; a receipt is submitted directly.
                SubmitItem(
                    busy = busy,
                    canSubmit = name.isNotBlank() && amount.toLongOrNull()?.let { it > 0 } == true,
                    isPayment = isPayment,
                    onSubmit = { if (isPayment) vm.checkPayment(type, name.trim(), amount.toLongOrNull() ?: 0L, source).let { if (it.isEmpty()) doSubmit() else warnings = it } else doSubmit() },
                )
            }
            item { MoneyMoveFooter() }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MoneyMoveTopBar(isPayment: Boolean, onBack: () -> Unit) {
    // The title switches text with isPayment, and the bar uses the theme surface colour.
    TopAppBar(
        title = { MoneyMoveTopBarTitle(isPayment) },
        navigationIcon = { MoneyMoveNavigationIcon(onBack) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}

@Composable private fun MoneyMoveTopBarTitle(isPayment: Boolean) {
    Text(
        text = if (isPayment) Strings.PAYMENT else Strings.RECEIPT,
        fontSize = 18.sp, fontWeight = FontWeight.Bold,
    )
}

@Composable private fun MoneyMoveNavigationIcon(onBack: () -> Unit) {
    // Close calls onBack. Nothing in this screen clears the form on leaving.
    IconButton(onClick = onBack) {
        Icon(imageVector = Icons.Default.Close, contentDescription = Strings.CLOSE)
    }
}

@Composable private fun PaymentToggleItem(isPayment: Boolean, onToggle: (Boolean) -> Unit) {
    Column {
        Text(
            Strings.MONEY_MOVE_INTRO,
            fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Checked means payment and unchecked means receipt.
        Switch(checked = isPayment, onCheckedChange = onToggle)
    }
}

@Composable private fun PayeePickerItem(
    ui: MoneyMoveUi,
    type: String,
    name: String,
    pickerOpen: Boolean,
    onTypeChanged: (String) -> Unit,
    onPickerToggled: (Boolean) -> Unit,
    onPayeeSelected: (PayeeOption) -> Unit,
) {
    // The type selector is wired to onTypeChanged, and picking a row passes the whole PayeeOption
    // back. The screen keeps only its name.
    PayeePickerCard(
        list = ui.payees,
        type = type,
        name = name,
        balanceOf = { p -> p.balance },
        onSelect = onTypeChanged,
        expanded = pickerOpen,
        onExpanded = onPickerToggled,
        onPick = onPayeeSelected,
    )
}

@Composable private fun SelectedPayeeItem(
    name: String,
    selected: PayeeOption?,
    isPayment: Boolean,
) {
    // selected may be null while name is set, so the card receives both.
    SelectedPayeeCard(
        name = name,
        selected = selected,
        isPayment = isPayment,
    )
}

@Composable private fun AmountItem(
    amount: String,
    onAmountChanged: (String) -> Unit,
    source: String,
    onSourceChanged: (String) -> Unit,
    ui: MoneyMoveUi,
    note: String,
    onNoteChanged: (String) -> Unit,
) {
    // Passes ui through, so the amount card can read view-model state beside the amount, source
    // and note fields.
    AmountCard(
        amount = amount,
        onAmountChanged = onAmountChanged,
        source = source,
        onSourceChanged = onSourceChanged,
        ui = ui,
        note = note,
        onNoteChanged = onNoteChanged,
    )
}

@Composable private fun SubmitItem(
    busy: Boolean,
    canSubmit: Boolean,
    isPayment: Boolean,
    onSubmit: () -> Unit,
) {
    // busy drives the loading state and canSubmit drives enabled, and both are recomputed on every
    // recomposition of the screen.
    PrimaryButton(
        text = if (isPayment) Strings.MAKE_PAYMENT else Strings.RECORD_RECEIPT,
        loading = busy,
        enabled = canSubmit,
        onClick = onSubmit,
    )
}

@Composable private fun MoneyMoveFooter() {
    // Static text with 8 dp of extra top spacing, shown as the last list item.
    Text(
        text = Strings.MONEY_MOVE_FOOTER,
        fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 8.dp),
    )
}
