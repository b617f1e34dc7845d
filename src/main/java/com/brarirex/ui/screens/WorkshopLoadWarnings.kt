/*
 * Adds up to two conditional warning lines, one for pieces past their deadline and one for pieces
 * with no deadline at all. When both counts are zero or below, it emits nothing.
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

internal class WorkshopLoadWarnings(
    private val state: State<WorkshopLoad.Result>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Overdue pieces get the error colour and semi-bold weight. A count of zero or less skips
        // the line entirely.
        if (state.value.overduePieces > 0) {
            Text(
                text =
                    "${fa(state.value.overduePieces)} دست مهلتش گذشته و هنوز " +
                        "ساخته نشده",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Undated pieces are shown in the muted colour. The line notes that they are counted in no
        // week, since they have no deadline to place them by.
        if (state.value.undatedPieces > 0) {
            Text(
                text =
                    "${fa(state.value.undatedPieces)} دست اصلاً مهلت ندارد، " +
                        "پس در هیچ هفته‌ای شمرده نشده.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
