/*
 * Building blocks for a money-move form: party-type chips with a name picker, a card with the
 * chosen party's balance, an amount card with source and note, and the submit button. None of them
 * keeps its own state. Each takes values plus change callbacks, or MutableState holders in
 * PayeeButtonLabel and PayeeMenuItems, from the screen that owns the form. Balances are signed
 * Longs put into words by balanceWords, and the party lists are filtered by the chosen type
 * string.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.afnBare
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.platform.AppDropdownMenu
import com.brarirex.ui.platform.AppDropdownMenuItem
import com.brarirex.ui.vm.MoneyMoveUi
import com.brarirex.ui.vm.PayeeOption
import com.brarirex.ui.vm.payeeTypes

/** The money-move form's words. */
internal object Strings {
    const val PAYMENT = "پرداخت"
    const val RECEIPT = "دریافت"
    const val CLOSE = "بستن"
    const val MONEY_MOVE_INTRO = "روشن: پرداخت (پول از دخل یا بانک بیرون می‌رود) • خاموش: دریافت (پول به دخل یا بانک می‌آید)"
    const val MAKE_PAYMENT = "ثبت پرداخت"
    const val RECORD_RECEIPT = "ثبت دریافت"
    const val MONEY_MOVE_FOOTER =
        "پرداخت به فروشنده یا خیاط از بدهیِ ما به او کم می‌کند؛ دریافت از مشتری از طلبِ ما. پرداختِ «دیگر» هزینه است."
}

/** Amounts with thousands separators, without the currency sign. */
internal object MoneyFormat {
    /**
     * Delegates to afnBare, so grouping follows that formatter.
     */
    fun grouped(amount: Long): String = amount.afnBare()
}

/** The balance of a party in words: what the shop owes them, or they the shop. */
private fun balanceWords(balance: Long): String = when {
    // The sign picks the wording, and the negative branch negates the balance so afn gets a
    // positive amount. For example, -1500 is shown as 1500 under the second wording, and 0 takes
    // the third.
    balance > 0 -> "طلبِ او ${afn(balance)}"
    balance < 0 -> "بدهیِ او ${afn(-balance)}"
    else -> "بی‌حساب"
}

@Composable
internal fun PayeeButtonLabel(name: MutableState<String>) {
    // A blank or whitespace-only name shows the placeholder instead of an empty button.
    Text(name.value.ifBlank { "انتخاب از فهرست" })
}

/** The listed parties of the chosen type; picking one sets the name and closes the menu. */
@Composable
internal fun PayeeMenuItems(ui: MoneyMoveUi, type: MutableState<String>, open: MutableState<Boolean>, name: MutableState<String>) {
    // Only parties whose type equals the selected type string are listed. Picking one writes its
    // name into the shared holder and closes the menu.
    ui.payees.filter { it.type == type.value }.forEach { p ->
        AppDropdownMenuItem(text = { Text(p.name) }, onClick = { name.value = p.name; open.value = false })
    }
}

/** Party type chips, the party's name (typed, or picked from the listed ones with their balances). */
@Composable
internal fun PayeePickerCard(
    list: List<PayeeOption>,
    type: String,
    name: String,
    balanceOf: (PayeeOption) -> Long,
    onSelect: (String) -> Unit,
    expanded: Boolean,
    onExpanded: (Boolean) -> Unit,
    onPick: (PayeeOption) -> Unit,
) {
    AppCard(Modifier.fillMaxWidth()) {
        // payeeTypes is split into a first row of three and a second row with the rest, which is
        // empty when there are three or fewer.
        listOf(payeeTypes.take(3), payeeTypes.drop(3)).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (key, label) -> FilterChip(selected = type == key, onClick = { onSelect(key) }, label = { Text(label) }) }
            }
        }
        // A typed name that is on no list is a new party.
        OutlinedTextField(
            name, { onPick(PayeeOption(type, it, 0)) }, Modifier.fillMaxWidth(),
            label = { Text("نامِ طرفِ حساب") }, singleLine = true,
        )
        // Recomputed on each recomposition from list and type, so changing the type chip
        // immediately changes what the menu offers.
        val listed = list.filter { it.type == type }
        Box {
            // Disabled when the type has no listed parties, and the label then says so instead of
            // inviting a pick.
            OutlinedButton(onClick = { onExpanded(true) }, enabled = listed.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
                Text(if (listed.isEmpty()) "کسی در این دسته ثبت نیست" else "انتخاب از فهرست")
            }
            AppDropdownMenu(expanded = expanded, onDismiss = { onExpanded(false) }) {
                listed.forEach { p ->
                    AppDropdownMenuItem(
                        text = { Text("${p.name} — ${balanceWords(balanceOf(p))}") },
                        onClick = { onPick(p); onExpanded(false) },
                    )
                }
            }
        }
    }
}

/** The chosen party and where their account stands. */
@Composable
internal fun SelectedPayeeCard(name: String, selected: PayeeOption?, isPayment: Boolean) {
    AppCard(Modifier.fillMaxWidth()) {
        Text(name, fontWeight = FontWeight.SemiBold)
        // A null selection means the name matches no listed party, so it is described as a new
        // account. Otherwise the balance words are followed by the move's direction.
        Text(
            if (selected == null) "طرفِ تازه — با همین ثبت در حساب‌ها می‌آید."
            else balanceWords(selected.balance) + if (isPayment) " • پرداخت به او" else " • دریافت از او",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Amount, the cash box it leaves or enters, and a note. */
@Composable
internal fun AmountCard(
    amount: String,
    onAmountChanged: (String) -> Unit,
    source: String,
    onSourceChanged: (String) -> Unit,
    ui: MoneyMoveUi,
    note: String,
    onNoteChanged: (String) -> Unit,
) {
    AppCard(Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The amount is passed through digitsOnly before the caller sees it, so it stays a
            // plain digit string without signs or separators.
            OutlinedTextField(
                amount, { onAmountChanged(digitsOnly(it)) }, Modifier.fillMaxWidth(),
                label = { Text("مبلغ (افغانی)") }, singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The source is kept as the plain strings "WALLET" or "BANK", and each chip shows
                // the current balance of that box from ui.
                FilterChip(selected = source == "WALLET", onClick = { onSourceChanged("WALLET") }, label = { Text("دخل ${afn(ui.walletAfn)}") })
                FilterChip(selected = source == "BANK", onClick = { onSourceChanged("BANK") }, label = { Text("بانک ${afn(ui.bankAfn)}") })
            }
            OutlinedTextField(note, onNoteChanged, Modifier.fillMaxWidth(), label = { Text("یادداشت (اختیاری)") }, singleLine = true)
        }
    }
}

/** The form's main button, off while [loading]. */
@Composable
internal fun PrimaryButton(text: String, loading: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // A thin wrapper: loading becomes BusyButton's busy flag, and enabled is passed through
    // unchanged.
    BusyButton(text, onClick, Modifier.fillMaxWidth(), enabled = enabled, busy = loading)
}
