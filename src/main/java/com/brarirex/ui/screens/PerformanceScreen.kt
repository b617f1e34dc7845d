/*
 * Renders PerformanceViewModel's UI state in two sections. The first holds tailor scorecards with
 * sewn, approved and rejected counts and an optional star rating. The second holds each
 * inspector's judgment counts. Between them, a note gives how many multi-tailor orders were judged
 * without being credited to any tailor.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.PerformanceViewModel

/** The tailors' scorecard and the inspectors' counts. */
@Composable
fun PerformanceScreen(vm: PerformanceViewModel, onBack: () -> Unit) {
    val ui by vm.ui.collectAsState()
    AppScreen("کارنامهٔ کارکنان", onBack) {
        Text("خیاطان", style = MaterialTheme.typography.titleMedium)
        // An empty score list shows a placeholder, and the forEach below then draws nothing.
        if (ui.scores.isEmpty()) Text("هنوز کاری به خیاطی سپرده نشده.")
        ui.scores.forEach { s ->
            AppCard(Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(s.label, fontWeight = FontWeight.Bold)
                    // Stars are drawn only when positive, as filled stars padded with hollow ones
                    // to five (3 gives ★★★☆☆). A value above 5 would make repeat get a negative
                    // count, which it rejects.
                    if (s.stars > 0) Text("★".repeat(s.stars) + "☆".repeat(5 - s.stars))
                }
                Text("${fa(s.pieces)} عدد دوخته • ${fa(s.approved)} تأیید • ${fa(s.rejected)} رد", style = MaterialTheme.typography.bodySmall)
            }
        }
        // The shared-order note appears only when at least one such order was judged.
        if (ui.sharedJudged > 0) Text(
            "${fa(ui.sharedJudged)} سفارشِ چندخیاطه بی‌نامِ خیاط داوری شد و به پای کسی نوشته نشد.",
            style = MaterialTheme.typography.bodySmall,
        )
        Text("ناظران", style = MaterialTheme.typography.titleMedium)
        // With no inspectors, a placeholder stands in for the cards below.
        if (ui.inspectors.isEmpty()) Text("هنوز داوری‌ای ثبت نشده.")
        ui.inspectors.forEach { i ->
            AppCard(Modifier.fillMaxWidth()) {
                Text(i.name, fontWeight = FontWeight.Bold)
                Text("${fa(i.total)} داوری • ${fa(i.approved)} تأیید • ${fa(i.rejected)} رد", style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
