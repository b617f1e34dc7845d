package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.data.ProductInsights
import com.brarirex.platform.SystemActions
import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.restockLine
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa

/** Best-sellers to make again and pieces that do not sell, with a share button. */
@Composable
internal fun InsightsCard(system: SystemActions, insights: ProductInsights.Summary, settings: Settings) {
    val lines = insights.restock.map(::restockLine) +
        insights.dead.map { "${it.name} — ${fa(it.qty)} عدد، ${ProductInsights.DEAD_DAYS.fa()} روز بی‌فروش (${afn(it.value)})" }
    AppCard(Modifier.fillMaxWidth()) {
        Text("پیشنهادِ انبار", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        if (insights.restock.isNotEmpty()) Text("رو به اتمام:", color = MaterialTheme.colorScheme.error)
        insights.restock.forEach { Text(restockLine(it), style = MaterialTheme.typography.bodySmall) }
        if (insights.dead.isNotEmpty()) Text("راکد — جمعاً ${afn(insights.deadValue)}:", color = MaterialTheme.colorScheme.onSurfaceVariant)
        insights.dead.forEach { Text("${it.name} — ${fa(it.qty)} عدد (${afn(it.value)})", style = MaterialTheme.typography.bodySmall) }
        TextButton(onClick = {
            system.shareText("پیشنهادِ انبار", (listOf(CompanyPrefs.shopName(settings)) + lines).filter { it.isNotBlank() }.joinToString("\n"))
        }) { Text("هم‌رسانی") }
    }
}

/** "Folders", or the open folder's name with a way back to the folders. */
@Composable
internal fun FolderHeader(openFolder: String?, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(openFolder ?: "پوشه‌ها", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        if (openFolder != null) TextButton(onClick = onBack) { Text("همهٔ پوشه‌ها") }
    }
}
