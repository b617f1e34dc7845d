/*
 * Renders the capacity figure and its basis as two Text lines. Each value is read from the shared
 * State during composition, so a new WorkshopLoad.Result placed in that State recomposes both
 * lines.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.ui.format.fa
import com.brarirex.work.WorkshopLoad

internal class WorkshopLoadCapacity(
    private val state: State<WorkshopLoad.Result>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "ظرفیت: ${fmt(state.value.piecesPerDay)} دست در روز",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            text =
                "بر پایهٔ ${fa(state.value.windowPieces)} دستِ تمام‌شده در " +
                    "${fa(state.value.windowDays)} روزِ گذشته.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
