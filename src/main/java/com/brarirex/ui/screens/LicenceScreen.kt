package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.brarirex.licence.LicenceState
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.LicenceViewModel

/** The licence: where it stands, this machine's code, and the key field. */
@Composable
fun LicenceScreen(vm: LicenceViewModel, onBack: () -> Unit) {
    val ui by vm.ui.collectAsState()
    AppScreen(title = "لایسنس", onBack = onBack) {
        AppCard {
            val s = ui.status
            Text(
                when {
                    s == null -> "در حالِ خواندن…"
                    s.fromMain -> "این دستگاه از لایسنسِ دستگاهِ اصلی پیروی می‌کند."
                    s.state == LicenceState.LICENSED -> "لایسنس‌دار${s.licensee?.let { " — $it" }.orEmpty()}"
                    s.state == LicenceState.TRIAL -> "نسخهٔ آزمایشی — ${(s.trialDaysLeft ?: 0).fa()} روز مانده"
                    else -> "دورهٔ آزمایشی تمام شده؛ دستگاهِ اصلی فقط‌خواندنی است."
                },
                style = MaterialTheme.typography.titleMedium,
            )
            if (s != null && !s.canWrite) Text("ثبتِ تازه ممکن نیست تا کلید وارد شود.", color = MaterialTheme.colorScheme.error)
            if (s?.watermark == true) Text("سندها نشانِ «نسخهٔ آزمایشی» دارند.", style = MaterialTheme.typography.bodySmall)
        }
        AppCard {
            Text("کدِ این دستگاه", style = MaterialTheme.typography.titleSmall)
            Text(ui.machineCode, style = MaterialTheme.typography.headlineSmall)
            if (ui.machineFallback) Text("کدِ سخت‌افزار پیدا نشد؛ این کد از یک شناسهٔ ذخیره‌شده است.", style = MaterialTheme.typography.bodySmall)
        }
        AppCard {
            OutlinedTextField(ui.keyText, vm::setKey, Modifier.fillMaxWidth(), label = { Text("کلیدِ لایسنس") })
            Button(onClick = vm::submit, enabled = ui.keyText.isNotBlank(), modifier = Modifier.fillMaxWidth()) { Text("ثبتِ کلید") }
            ui.message?.let { Text(it, color = if (ui.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary) }
        }
    }
}
