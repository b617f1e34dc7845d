/*
 * Lists the audit records from the view model as cards, each with the action, an optional detail
 * line and the time in short Persian date-and-time form. The records are collected with
 * collectAsState, so the screen recomposes whenever the view model publishes a new list, and the
 * list keeps the view model's order.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.vm.AuditViewModel

/** What was done in the program, newest first. */
@Composable
fun AuditScreen(vm: AuditViewModel, onBack: () -> Unit) {
    val records by vm.records.collectAsState()
    ListScreen("رویدادها", onBack) {
        if (records.isEmpty()) item { Text("هنوز کاری ثبت نشده.") }
        // Keying by record id keeps each card with its record when new records shift positions.
        // Ids must be unique, because a lazy list throws on duplicate keys.
        items(records.size, key = { records[it].id }) { i ->
            val r = records[i]
            AppCard(Modifier.fillMaxWidth()) {
                Text(r.action, fontWeight = FontWeight.SemiBold)
                if (r.detail.isNotBlank()) Text(r.detail)
                Text(PersianDate.shortWithTime(r.at), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
