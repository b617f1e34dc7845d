/*
 * Runs the sewing desk in three list sections: handouts waiting for a tailor, assignments in
 * tailors' hands, and sewn groups ready for review. SewingScreen collects the view model flows and
 * passes values or State objects to per-item helpers, which render the cards defined here.
 * HandoutCard assigns work through onAssign and toggles one lock or all of them. InProgressCard
 * records sewn pieces, edits an assignment or shows the slip built by handoverReceipt. Each
 * section's keys carry their own prefix, so items from different sections never share a lazy-list
 * key.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.brarirex.data.entities.Measurement
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.LocalSettings
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.OrderCodeLine
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.format.fa
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.platform.AppDropdownMenu
import com.brarirex.ui.platform.AppDropdownMenuItem
import com.brarirex.ui.vm.OrderHandout
import com.brarirex.ui.vm.SewingViewModel
import com.brarirex.ui.vm.SewnGroup
import com.brarirex.work.DeliveryForecast

/** The sewing desk: orders to hand out, work in the tailors' hands, sewn pieces ready for review. */
@Composable
fun SewingScreen(vm: SewingViewModel, onBack: () -> Unit) {
    val handouts by vm.handouts.collectAsState()
    val inProgress by vm.inProgress.collectAsState()
    val groups by vm.sewnGroups.collectAsState()
    val loads by vm.loads.collectAsState()
    val message by vm.message.collectAsState()
    val designCodes = vm.designCodeByOrder.collectAsState()
    val tailors = vm.tailors.collectAsState()
    val measurements = vm.measurementsByOrder.collectAsState()
    val all = vm.allAssignments.collectAsState()
    val wages = vm.pendingWages.collectAsState()
    // The shop name comes from the settings provided through LocalSettings and is used for
    // handover receipts.
    val shop = CompanyPrefs.shopName(LocalSettings.current)
    ListScreen("دوخت", onBack, message) {
        heading("سپردن به خیاط")
        if (handouts.isEmpty()) item { Text("سفارشِ بریده‌ای منتظرِ خیاط نیست.") }
        // One order can wait once per role, so the key joins the order id with the role. For
        // example, order 7 with role X gives "h7X".
        items(handouts.size, key = { "h" + handouts[it].order.id + handouts[it].role }) {
            SewingHandoutItem(handouts, loads, vm, designCodes, tailors, measurements).content(this, it)
        }
        heading("در دستِ خیاط")
        if (inProgress.isEmpty()) item { Text("کاری در دستِ خیاطان نیست.") }
        // The "a" prefix keeps assignment keys apart from the handout and group keys, even when
        // the ids match.
        items(inProgress.size, key = { "a" + inProgress[it].id }) {
            SewingAssignmentItemContent(inProgress, shop, vm, designCodes, measurements, all, wages)(this, it)
        }
        heading("دوخته‌شده، آمادهٔ نظارت")
        if (groups.isEmpty()) item { Text("عددِ دوخته‌ای منتظرِ نظارت نیست.") }
        items(groups.size, key = { "g" + groups[it].order.id }) { SewingGroupItemContent(groups, vm, designCodes)(this, it) }
    }
}

/**
 * Joins the measurements as "label: value" pairs separated by the Persian comma; an empty list
 * gives an empty string.
 */
internal fun measuresText(ms: List<Measurement>) = ms.joinToString("، ") { "${it.label}: ${it.value}" }

/** A tailor's load as the hand-out lists it: days of work at their pace, else the pieces in hand. */
private fun loadText(l: DeliveryForecast.TailorLoad?): String = when {
    // A tailor with no entry in loads holds no work.
    l == null -> "کاری در دست ندارد"
    // Days of work are preferred when the forecast has them; otherwise the count of pieces in hand
    // is shown.
    l.daysOfWork != null -> "${fmt(l.daysOfWork)} روز کار"
    else -> "${fa(l.inHand)} عدد در دست"
}

/** One order waiting for a tailor: its pieces left, the tailors least loaded first, and its lock. */
@Composable
internal fun HandoutCard(
    h: OrderHandout,
    designCode: String,
    tailorNames: List<String>,
    loads: Map<String, DeliveryForecast.TailorLoad>,
    measurements: List<Measurement>,
    onAssign: (String, String, Boolean) -> Unit,
    onGlobalLock: (Boolean) -> Unit,
    onToggleLock: () -> Unit,
) {
    // The dropdown's open flag is local to each card and does not survive the card leaving
    // composition.
    var open by remember { mutableStateOf(false) }
    AppCard(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(h.order.designTitle.ifBlank { h.order.orderCode }, fontWeight = FontWeight.Bold)
            Text("${h.role}: ${fa(h.left)} عدد", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
        }
        // The size appears as the third part of the line only when it is non-blank.
        OrderCodeLine(designCode, h.order.orderCode, if (h.order.size.isNotBlank()) "سایز ${h.order.size}" else "")
        if (measurements.isNotEmpty()) Text(measuresText(measurements), style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box {
                // Assigning is disabled while this order is locked or while no tailors exist.
                Button(onClick = { open = true }, enabled = !h.locked && tailorNames.isNotEmpty()) { Text("سپردن به خیاط") }
                AppDropdownMenu(open, { open = false }) {
                    // Tailors are listed in the order tailorNames gives them. Picking one closes
                    // the menu and calls onAssign with the role, the tailor and h.locked as it
                    // stands at that click.
                    tailorNames.forEach { t ->
                        AppDropdownMenuItem({ Text("$t — ${loadText(loads[t])}") }, { open = false; onAssign(h.role, t, h.locked) })
                    }
                }
            }
            // This button toggles only this order's lock.
            IconButton(onClick = onToggleLock) {
                Icon(if (h.locked) Icons.Default.Lock else Icons.Default.LockOpen, if (h.locked) "بازکردنِ قفل" else "قفل")
            }
            // The global button asks for the opposite of this card's state: a locked card offers
            // to unlock all, and an unlocked card offers to lock all.
            TextButton(onClick = { onGlobalLock(!h.locked) }) { Text(if (h.locked) "بازکردنِ همه" else "قفلِ همه") }
        }
        if (tailorNames.isEmpty()) Text("هنوز خیاطی ثبت نشده.", color = MaterialTheme.colorScheme.error)
    }
}

/** The slip a tailor gets with the work: the pieces, their wage, the measurements and what they hold in all. */
internal fun handoverReceipt(
    shop: String,
    designCode: String,
    a: SewingAssignment,
    assignments: List<SewingAssignment>,
    tailorWageTotal: Long,
    measurements: List<Measurement>,
): String {
    // Sums qty minus doneQty over the tailor's assignments that are not DONE, matching on
    // tailorLabel. For example, assignments of 10 with 4 done and of 5 with none done give 6 + 5 =
    // 11.
    val inHand = assignments.filter { it.tailorLabel == a.tailorLabel && it.status != "DONE" }.sumOf { it.qty - it.doneQty }
    // listOfNotNull drops the shop line when the name is blank and the measurements line when
    // there are none. The order line also leaves out blank codes. The wage line multiplies the Int
    // quantity by the Long wage, so the product is a Long.
    return listOfNotNull(
        shop.ifBlank { null },
        "رسیدِ تحویلِ کار — ${PersianDate.short(a.createdAt)}",
        "خیاط: ${a.tailorLabel}",
        "سفارش: " + listOf(designCode, a.orderCode).filter { it.isNotBlank() }.joinToString(" · "),
        "${fa(a.qty)} عدد × ${afn(a.unitWage)} = ${afn(a.qty * a.unitWage)}",
        if (measurements.isEmpty()) null else "اندازه‌ها: ${measuresText(measurements)}",
        "همهٔ کارِ در دستِ این خیاط: ${fa(inHand)} عدد",
        "مزدِ تسویه‌نشده: ${afn(tailorWageTotal)}",
    ).joinToString("\n")
}

/** Changes the pieces and unit wage of [a]. */
internal fun assignmentUpdateAction(vm: SewingViewModel, a: SewingAssignment): (Int, Long) -> Unit =
    { qty, wage -> vm.updateAssignment(a, qty, wage) }

/** Records pieces of [a] as sewn. */
internal fun assignmentDoneAction(vm: SewingViewModel, a: SewingAssignment): (Int) -> Unit = { qty -> vm.markSewn(a, qty) }

/** One assignment in a tailor's hand: record sewn pieces, change it, or show its handover receipt. */
@Composable
internal fun InProgressCard(
    a: SewingAssignment,
    designCode: String,
    measurements: List<Measurement>,
    receipt: String,
    onUpdate: (Int, Long) -> Unit,
    onDone: (Int) -> Unit,
) {
    // The field starts at the remaining pieces; for example, qty 10 with doneQty 4 gives "6".
    // Keying on id, doneQty and qty resets it to the new remainder after markSewn or an update.
    var pieces by remember(a.id, a.doneQty, a.qty) { mutableStateOf((a.qty - a.doneQty).toString()) }
    var editing by remember { mutableStateOf(false) }
    var showReceipt by remember { mutableStateOf(false) }
    AppCard(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(a.tailorLabel, fontWeight = FontWeight.Bold)
            Text("${fa(a.doneQty)} از ${fa(a.qty)} دوخته", color = MaterialTheme.colorScheme.primary)
        }
        OrderCodeLine(designCode, a.orderCode, "هر عدد ${afn(a.unitWage)} • ${PersianDate.short(a.createdAt)}")
        if (measurements.isNotEmpty()) Text(measuresText(measurements), style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Input keeps digits only and at most five of them.
            OutlinedTextField(pieces, { pieces = it.digitsOnly().take(5) }, Modifier.width(110.dp), label = { Text("عدد") }, singleLine = true)
            // An empty field sends 0 to onDone.
            Button(onClick = { onDone(pieces.toIntOrNull() ?: 0) }) { Text("ثبتِ دوخته") }
            TextButton(onClick = { editing = true }) { Text("تغییر") }
            TextButton(onClick = { showReceipt = true }) { Text("رسید") }
        }
    }
    // The receipt text arrives ready-made, and SelectionContainer lets the user select and copy
    // it.
    if (showReceipt) AppAlertDialog(
        onDismiss = { showReceipt = false },
        title = { Text("رسیدِ تحویلِ کار") },
        text = { SelectionContainer { Text(receipt) } },
        confirm = { TextButton(onClick = { showReceipt = false }) { Text("بستن") } },
    )
    if (editing) {
        // These fields exist only while editing is true, so each time the dialog opens it starts
        // from the assignment's current values.
        var qty by remember { mutableStateOf(a.qty.toString()) }
        var wage by remember { mutableStateOf(a.unitWage.toString()) }
        // Confirming closes the dialog first, then calls onUpdate, turning empty fields into 0.
        AppAlertDialog(
            onDismiss = { editing = false },
            title = { Text("کارِ ${a.tailorLabel}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(qty, { qty = it.digitsOnly().take(5) }, label = { Text("شمارِ عددها (باقی به پخش برمی‌گردد)") }, singleLine = true)
                    // The wage accepts up to nine digits and is parsed as a Long.
                    OutlinedTextField(wage, { wage = it.digitsOnly().take(9) }, label = { Text("مزدِ هر عدد") }, singleLine = true)
                }
            },
            confirm = { TextButton(onClick = { editing = false; onUpdate(qty.toIntOrNull() ?: 0, wage.toLongOrNull() ?: 0) }) { Text("ثبت") } },
            dismiss = { TextButton(onClick = { editing = false }) { Text("انصراف") } },
        )
    }
}

/**
 * Shows the group's readyQty in Persian digits on the send-to-review button.
 */
@Composable
internal fun SewnGroupButtonLabel(group: SewnGroup) = Text("فرستادنِ ${fa(group.readyQty)} عدد به نظارت")
