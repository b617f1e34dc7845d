package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.LanDevice
import com.brarirex.lan.HubOff
import com.brarirex.lan.HubPairing
import com.brarirex.lan.HubProtocol
import com.brarirex.lan.HubRole
import com.brarirex.lan.PairVia
import com.brarirex.lan.PairingV2
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.components.QrImage
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.platform.AppDropdownMenu
import com.brarirex.ui.platform.AppDropdownMenuItem
import com.brarirex.ui.vm.Access
import com.brarirex.ui.vm.HubAdminViewModel
import com.brarirex.ui.vm.WorkshopLinkAccess
import com.brarirex.ui.vm.WorkshopLinkViewModel
import com.brarirex.ui.vm.hubOffText
import com.brarirex.ui.vm.phonesSeenText

/** The workshop computer's link screen: sharing, pairing phones, paired devices and their requests. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WorkshopLinkScreen(
    vm: WorkshopLinkViewModel,
    access: Access,
    onBack: () -> Unit,
    onLinkThisDevice: ((String?) -> Unit)?,
    hubAdmin: HubAdminViewModel?,
) {
    val uiState = vm.ui.collectAsState()
    val ui = uiState.value
    val busy = vm.busy.collectAsState()
    val pending by vm.pending.collectAsState()
    val runsHub = WorkshopLinkAccess.canRunHub(access)
    AppScreen("کارگاهِ وصل", onBack) {
        AppCard(Modifier.fillMaxWidth()) {
            Text(if (ui.serving) "اشتراک روشن است" else "اشتراک خاموش است", fontWeight = FontWeight.SemiBold)
            if (ui.serving) ui.ip?.let { Text("نشانیِ این ${ui.kind.noun}: $it:${HubProtocol.PORT}") }
            if (ui.serving && ui.alternatives.isNotEmpty()) Text("نشانی‌های دیگر: " + ui.alternatives.joinToString("، "))
            if (ui.code.isNotBlank()) Text("رمزِ اتصال: ${ui.code}")
            hubOffText(ui.hubOff)?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            if (hubAdmin != null) {
                val seen by hubAdmin.seen.collectAsState()
                Text(phonesSeenText(seen, ui.kind), style = MaterialTheme.typography.bodySmall)
            }
            if (runsHub) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (ui.serving) OutlinedButton(vm::turnOff) { WorkshopLinkExitLabel(uiState) }
                else BusyButton("روشن", vm::turnOn, busy = busy.value)
                OutlinedButton(vm::newCode) { Text("رمز تازه") }
                if (hubAdmin != null && (ui.hubOff == HubOff.MOVED || ui.hubOff == HubOff.DUPLICATE_HUB)) {
                    OutlinedButton({ hubAdmin.confirmHere() }) { Text("مرکز اینجاست") }
                }
            }
            ui.message?.let { Message(it, ui.isError) }
        }
        if (hubAdmin != null && runsHub) HubAdminPart(hubAdmin, ui.serving)
        if (WorkshopLinkAccess.seesRequests(access)) {
            Text("درخواست‌های گوشی‌ها", style = MaterialTheme.typography.titleMedium)
            if (pending.isEmpty()) Text("درخواستی در صف نیست.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (hubAdmin != null && pending.count { it.type.startsWith("ATTENDANCE_") } > 1) {
                TextButton({ hubAdmin.approveAllAttendance(null) }) { Text("تأییدِ همهٔ ورود و خروج‌ها") }
            }
            pending.forEach { r -> OutlinedCard(Modifier.fillMaxWidth()) { WorkshopLinkCardContent(r, access, vm, busy) } }
        }
        if (onLinkThisDevice != null && !ui.serving) {
            TextButton({ onLinkThisDevice(null) }) { Text("این دستگاه را به کامپیوترِ کارگاه وصل کن") }
        }
    }
}

@Composable
private fun Message(text: String, error: Boolean) =
    Text(text, color = if (error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)

/** Pairing window and paired devices; only for whoever runs the hub. */
@Composable
private fun HubAdminPart(admin: HubAdminViewModel, serving: Boolean) {
    val pairing by admin.pairing.collectAsState()
    val devices by admin.devices.collectAsState()
    val people by admin.people.collectAsState()
    val now by admin.now.collectAsState()
    val busy by admin.busy.collectAsState()
    val message by admin.message.collectAsState()
    AppCard(Modifier.fillMaxWidth()) {
        Text("جفت‌کردنِ گوشی", style = MaterialTheme.typography.titleMedium)
        // An approved window stays live until it expires, but its QR and code admit no one else.
        if (!pairing.open || pairing.approvedName.isNotBlank()) {
            if (pairing.approvedName.isNotBlank()) Text("«${pairing.approvedName}» جفت شد.")
            if (pairing.closedReason.isNotBlank()) Text(pairing.closedReason, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Button({ admin.openPairing() }, enabled = serving) { Text("بازکردنِ پنجرهٔ جفت‌شدن") }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                QrImage(pairing.qrText)
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("با گوشی QR را بخوانید، یا نشانی و این رمز را بزنید:")
                    if (pairing.allowCode && pairing.code.isNotBlank()) {
                        Text(PairingV2.groupManualCode(pairing.code),
                            style = MaterialTheme.typography.headlineSmall.copy(textDirection = TextDirection.Ltr))
                    }
                    if (pairing.codeNote.isNotBlank()) Text(pairing.codeNote, color = MaterialTheme.colorScheme.error)
                    val left = ((pairing.expiresAt - now) / 1000).coerceAtLeast(0).toInt()
                    Text("تا بسته شدن: " + "${left / 60}:${"%02d".format(left % 60)}".toPersianDigits())
                    OutlinedButton(admin::closePairing) { Text("بستنِ پنجره") }
                }
            }
            pairing.waiting?.let { WaitingPhone(admin, pairing, people, busy) }
        }
        message?.let { Message(it.first, it.second) }
    }
    if (devices.isNotEmpty()) AppCard(Modifier.fillMaxWidth()) {
        Text("دستگاه‌های جفت‌شده", style = MaterialTheme.typography.titleMedium)
        devices.forEach { DeviceRow(admin, it, people, busy) }
    }
}

/** The phone waiting for the owner's yes: its name, then the role and the worker it is for. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun WaitingPhone(admin: HubAdminViewModel, pairing: HubPairing.View, people: List<String>, busy: Boolean) {
    val phone = pairing.waiting ?: return
    var role by remember(phone) { mutableStateOf(phone.wantRole) }
    var person by remember(phone) { mutableStateOf("") }
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("«${phone.name}» می‌خواهد وصل شود (${pairing.waitingIp})", fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                HubRole.entries.filter { it != HubRole.OWNER || pairing.waitingVia == PairVia.QR }.forEach {
                    FilterChip(role == it, { role = it }, { Text(it.label) })
                }
            }
            if (role == HubRole.WORKER) PersonPicker(people, person) { person = it }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BusyButton("اجازه", { admin.approvePairing(role, person) }, busy = busy)
                OutlinedButton(admin::rejectPairing, enabled = !busy) { Text("رد") }
            }
        }
    }
}

@Composable
private fun PersonPicker(people: List<String>, person: String, onPick: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton({ open = true }) { Text(person.ifBlank { "کارگرش را انتخاب کنید" }) }
        AppDropdownMenu(open, { open = false }) {
            if (people.isEmpty()) AppDropdownMenuItem({ Text("هنوز کارگری ثبت نشده") }, { open = false })
            people.forEach { p -> AppDropdownMenuItem({ Text(p) }, { onPick(p); open = false }) }
        }
    }
}

/** One paired device: who it is, when it was last seen, its role and the way to revoke it. */
@Composable
private fun DeviceRow(admin: HubAdminViewModel, d: LanDevice, people: List<String>, busy: Boolean) {
    val role = HubRole.of(d.role)
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(d.name + " — " + (role?.label ?: d.role) + d.personLabel.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty(),
            fontWeight = FontWeight.SemiBold)
        val seen = d.lastSeenAt?.let { "آخرین بار: ${PersianDate.shortWithTime(it)} از ${d.lastIp}" } ?: "هنوز همگام نشده"
        Text(if (d.active) seen else "دسترسی برداشته شده", style = MaterialTheme.typography.bodySmall)
        if (d.appVersion.isNotBlank() && HubAdminViewModel.outdated(d.appVersion)) {
            Text("نسخهٔ برنامهٔ این دستگاه کهنه است (${d.appVersion})؛ به‌روزش کنید.", color = MaterialTheme.colorScheme.error)
        }
        if (d.active) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (role != HubRole.OWNER) {
                var open by remember { mutableStateOf(false) }
                Box {
                    OutlinedButton({ open = true }, enabled = !busy) { Text("نقش") }
                    AppDropdownMenu(open, { open = false }) {
                        people.forEach { p ->
                            AppDropdownMenuItem({ Text("${HubRole.WORKER.label}: $p") }, { admin.changeRole(d, HubRole.WORKER, p); open = false })
                        }
                        AppDropdownMenuItem({ Text(HubRole.WALL.label) }, { admin.changeRole(d, HubRole.WALL, ""); open = false })
                    }
                }
            }
            OutlinedButton({ admin.revoke(d) }, enabled = !busy) { Text("برداشتنِ دسترسی") }
        }
    }
}
