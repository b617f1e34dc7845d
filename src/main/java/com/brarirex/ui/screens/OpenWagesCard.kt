/*
 * Renders a flat, outlined card that reads the current DashboardStats from a Compose State, with a
 * label column on the left and the formatted wage total on the right. Each s.value read happens
 * during composition, so the card recomposes whenever that state changes. The amount is formatted
 * by afn for display, while its colour is chosen from the raw total rather than the formatted
 * text.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.ui.format.afn
import com.brarirex.ui.vm.DashboardStats

/**
 * "Open wages" card: unsettled wages owed to tailors. Shows how many entries
 * are unsettled and the outstanding total, highlighted in the error colour
 * while anything is still owed.
 */
@Composable
internal fun OpenWagesCard(s: State<DashboardStats>) {
    // Zero elevation plus a one-dp outlineVariant border keeps the card flat, so only the border
    // separates it from the background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        elevation = CardDefaults.cardElevation(0.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    "کارمزد تسویه‌نشده خیاط‌ها",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                // The count is shown as-is before the unit word, so a count of 0 still prints a
                // line rather than hiding it.
                Text(
                    "${s.value.openWagesCount} مورد",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only a strictly positive total uses the error colour; a total of 0 or a negative
            // total falls back to primary.
            Text(
                afn(s.value.openWagesTotal),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = if (s.value.openWagesTotal > 0) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.primary,
            )
        }
    }
}
