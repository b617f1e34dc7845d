package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.BreakTime
import com.brarirex.platform.BiometricGate
import com.brarirex.platform.LocalBiometricGate
import com.brarirex.platform.LocalReminders
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.elapsedHm
import com.brarirex.ui.format.toLatinDigits
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.AttendanceViewModel
import com.brarirex.ui.vm.BreakTimeViewModel
import com.brarirex.ui.vm.HOUR_MS
import com.brarirex.ui.vm.MINUTE_MS
import com.brarirex.ui.vm.clockTicks
import com.brarirex.util.nowMillis

/** "HH:mm" of [ms] in Persian digits. */
internal fun clock(ms: Long): String = PersianDate.time(ms)

/** Length of a shift as "h:mm". */
internal fun duration(from: Long, to: Long): String = elapsedHm(from, to)

/** Runs [block] once the gate confirms; with no gate installed it runs at once. */
internal fun gate(biometric: BiometricGate?, title: String, block: () -> Unit) {
    if (biometric == null) block() else biometric.confirm(title, "تأیید با اثر انگشت", onSuccess = block)
}

/** "HH:mm" (either digits) as hour and minute, or null. */
private fun hm(text: String): Pair<Int, Int>? {
    val p = text.toLatinDigits().trim().split(':')
    val h = p.getOrNull(0)?.toIntOrNull() ?: return null
    val m = p.getOrNull(1)?.toIntOrNull() ?: 0
    return if (p.size <= 2 && h in 0..23 && m in 0..59) h to m else null
}

/** Check-in and check-out by hand or by card, today's shifts, and the daily break times. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceScreen(vm: AttendanceViewModel, breakVm: BreakTimeViewModel, onBack: () -> Unit) {
    val gate = LocalBiometricGate.current
    val reminders = LocalReminders.current
    val employees by vm.employees.collectAsState()
    val records by vm.records.collectAsState()
    val breaks by breakVm.breaks.collectAsState()
    val message by vm.message.collectAsState()
    val breakMessage by breakVm.message.collectAsState()
    val editing = remember { mutableStateOf<AttendanceRecord?>(null) }
    val breakEditing = remember { mutableStateOf<Long?>(null) }
    val now = remember { mutableLongStateOf(nowMillis()) }
    LaunchedEffect(Unit) { clockTicks().collect { now.longValue = it } }
    var card by remember { mutableStateOf("") }
    ListScreen("حضور و غیاب", onBack) {
        item {
            (breakMessage ?: message)?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                OutlinedTextField(card, { card = it }, Modifier.weight(1f), label = { Text("کدِ کارت") }, singleLine = true)
                TextButton(onClick = { vm.scan(card); reminders?.reschedule(); card = "" }, enabled = card.isNotBlank()) { Text("ثبت") }
            }
        }
        item { BiometricHintItem(gate)(this) }
        items(employees, key = { "e" + it.name }) { Card(Modifier.fillMaxWidth()) { AttendanceCardContent(it, gate, vm, reminders, now) } }
        item { Text("امروز", fontWeight = FontWeight.SemiBold) }
        val content = AttendanceItemContent(records, editing)
        items(records.size, key = AttendanceItemKey({ it.id }, records)) { content(this, it) }
        item {
            Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
                Text("زمان‌های استراحت", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                TextButton(onClick = { breakEditing.value = 0L }) { Text("افزودن") }
            }
        }
        items(breaks, key = { "b" + it.id }) { t ->
            Card(Modifier.fillMaxWidth()) { Column { BreakTimeCardContent(t, breakVm, reminders, breakEditing)(this) } }
        }
    }
    editing.value?.let { r ->
        val day = PersianDate.todayJalali(r.checkIn).let { (y, m, d) -> PersianDate.startOfJalaliDay(y, m, d) }
        var inText by remember(r) { mutableStateOf(clock(r.checkIn)) }
        var outText by remember(r) { mutableStateOf(r.checkOut?.let(::clock) ?: "") }
        val at = { t: String -> hm(t)?.let { (h, m) -> day + h * HOUR_MS + m * MINUTE_MS } }
        AppAlertDialog(
            onDismiss = { editing.value = null },
            title = { Text("اصلاحِ حضورِ ${r.employee}") },
            confirm = {
                TextButton(
                    onClick = { vm.update(r.copy(checkIn = at(inText)!!, checkOut = at(outText))); editing.value = null },
                    enabled = at(inText) != null && (outText.isBlank() || at(outText) != null),
                ) { Text("ذخیره") }
            },
            dismiss = { TextButton(onClick = { editing.value = null }) { Text("انصراف") } },
        ) {
            Column {
                OutlinedTextField(inText, { inText = it }, label = { Text("ورود (ساعت:دقیقه)") }, singleLine = true)
                OutlinedTextField(outText, { outText = it }, label = { Text("خروج (خالی: هنوز داخل)") }, singleLine = true)
            }
        }
    }
    breakEditing.value?.let { id ->
        val old = breaks.firstOrNull { it.id == id }
        var title by remember(id) { mutableStateOf(old?.title ?: "") }
        var time by remember(id) { mutableStateOf(old?.clock?.toPersianDigits() ?: "") }
        AppAlertDialog(
            onDismiss = { breakEditing.value = null },
            title = { Text(if (old == null) "استراحتِ تازه" else "ویرایشِ استراحت") },
            confirm = {
                TextButton(
                    onClick = {
                        val (h, m) = hm(time)!!
                        breakVm.upsert(old?.copy(title = title, hour = h, minute = m) ?: BreakTime(title = title, hour = h, minute = m))
                        reminders?.reschedule()
                        breakEditing.value = null
                    },
                    enabled = title.isNotBlank() && hm(time) != null,
                ) { Text("ذخیره") }
            },
            dismiss = { TextButton(onClick = { breakEditing.value = null }) { Text("انصراف") } },
        ) {
            Column {
                OutlinedTextField(title, { title = it }, label = { Text("عنوان") }, singleLine = true)
                OutlinedTextField(time, { time = it }, label = { Text("ساعت (ساعت:دقیقه)") }, singleLine = true)
            }
        }
    }
}
