package com.brarirex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.ActionCenterViewModel
import com.brarirex.ui.vm.AlertSeverity

/** The workshop's alerts, most pressing first; an alert with a route opens its screen. */
@Composable
fun ActionCenterScreen(vm: ActionCenterViewModel, onOpen: (String) -> Unit, onBack: () -> Unit) {
    val ui by vm.ui.collectAsState()
    ListScreen("مرکز هشدار", onBack) {
        item {
            Text(
                if (ui.allClear) "همه چیز رو به راه است." else "${fa(ui.urgent)} فوری • ${fa(ui.warn)} هشدار • ${fa(ui.total)} در کل",
                style = MaterialTheme.typography.titleMedium,
            )
        }
        items(ui.alerts.size, key = { ui.alerts[it].id }) { i ->
            val a = ui.alerts[i]
            val tint = when (a.severity) {
                AlertSeverity.URGENT -> MaterialTheme.colorScheme.error
                AlertSeverity.WARN -> MaterialTheme.colorScheme.tertiary
                AlertSeverity.INFO -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            AppCard(Modifier.fillMaxWidth().clickable(enabled = a.route != null) { a.route?.let(onOpen) }) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Icon(a.icon, null, tint = tint)
                    Column {
                        Text(a.title, fontWeight = FontWeight.SemiBold)
                        Text(a.detail, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
    }
}
