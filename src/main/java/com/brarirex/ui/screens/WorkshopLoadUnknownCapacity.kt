/*
 * Renders a two-line notice that no per-day capacity can be given yet, because no sewing
 * deliveries were recorded in the window. Only windowDays is read from the State.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brarirex.ui.format.fa
import com.brarirex.work.WorkshopLoad

internal class WorkshopLoadUnknownCapacity(
    private val state: State<WorkshopLoad.Result>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "هنوز نمی‌شود ظرفیت را سنجید",
            style = MaterialTheme.typography.titleMedium,
        )
        // The window length comes from State, so the stated day count follows recompositions. The
        // text also tells the user that the screen will answer by itself after a few deliveries.
        Text(
            text =
                "در ${fa(state.value.windowDays)} روزِ گذشته هیچ تحویلِ " +
                    "دوختی ثبت نشده، پس عددی برای «چند دست در روز» وجود ندارد. " +
                    "بعد از چند تحویل، همین صفحه خودش جواب می‌دهد.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
