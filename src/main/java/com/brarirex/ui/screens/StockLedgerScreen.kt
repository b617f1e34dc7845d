package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.brarirex.data.entities.StockMovement
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.qtyFa
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Every material movement, newest first, searchable by name or reason. */
@Composable
fun StockLedgerScreen(movements: Flow<List<StockMovement>>, onBack: () -> Unit) {
    val rows by remember(movements) { movements.map { it.reversed() } }.collectAsState(emptyList())
    val query = remember { mutableStateOf("") }
    val q = query.value.trim()
    val filtered = rows.filter { q.isEmpty() || it.name.contains(q, ignoreCase = true) || it.reason.contains(q, ignoreCase = true) }
    ListScreen("گردشِ انبار", onBack) {
        item { StockLedgerSearchField(query) }
        if (filtered.isEmpty() && query.value.isNotBlank()) item { StockLedgerNotFound(query) }
        else if (rows.isEmpty()) item { Text("هنوز گردشی ثبت نشده.") }
        items(filtered, key = { it.id }) { MovementRow(it, showName = true) }
    }
}

/** One movement: when, what and why, and the signed quantity (draws in red). */
@Composable
internal fun MovementRow(m: StockMovement, showName: Boolean) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            if (showName) Text(m.name, style = MaterialTheme.typography.titleSmall)
            Text("${PersianDate.shortWithTime(m.createdAt)} • ${m.reason}", style = MaterialTheme.typography.bodySmall)
        }
        Text(
            "${if (m.delta > 0) "+" else "−"}${qtyFa(kotlin.math.abs(m.delta))} ${m.unit}",
            color = if (m.delta < 0) MaterialTheme.colorScheme.error else Color(0xFF2E7D32),
        )
    }
}
