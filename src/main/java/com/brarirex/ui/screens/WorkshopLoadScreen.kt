package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.vm.WorkshopLoadViewModel
import kotlin.math.abs
import kotlin.math.roundToLong

/** [x] with at most one decimal, in Persian digits: 2.0 → "۲", 2.46 → "۲٫۵". */
internal fun fmt(x: Double): String {
    val tenths = (x * 10).roundToLong()
    return if (tenths % 10 == 0L) fa(tenths / 10) else "${tenths / 10}٫${abs(tenths % 10)}".toPersianDigits()
}

/** How much new work the workshop can take in the coming weeks, and which orders risk being late. */
@Composable
fun WorkshopLoadScreen(vm: WorkshopLoadViewModel, onBack: () -> Unit) {
    val s = vm.ui.collectAsState()
    val forecast by vm.forecast.collectAsState()
    AppScreen("بارِ کارگاه", onBack) {
        AppCard(Modifier.fillMaxWidth()) {
            if (s.value.windowPieces == 0) WorkshopLoadUnknownCapacity(s)(this) else WorkshopLoadCapacity(s)(this)
        }
        if (s.value.windowPieces > 0) AppCard(Modifier.fillMaxWidth()) { WorkshopLoadFirstFree(s.value.firstFree)(this) }
        if (s.value.overduePieces > 0 || s.value.undatedPieces > 0) AppCard(Modifier.fillMaxWidth()) { WorkshopLoadWarnings(s)(this) }
        if (forecast.atRisk.isNotEmpty()) AppCard(Modifier.fillMaxWidth()) {
            Text("سفارش‌هایی که دیر می‌شوند", style = MaterialTheme.typography.titleMedium)
            forecast.atRisk.forEach { Text("${it.order.orderCode} — ${it.order.customerName}: ${fa(it.lateDays)} روز دیرتر از موعد") }
        }
    }
}
