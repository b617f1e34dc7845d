/*
 * Shows either the first week with room for new work or a fully-booked warning. Both lines and the
 * title colour branch on the same null check of the bucket. Unlike the sibling panels, it holds a
 * plain value rather than a State, so a changed bucket only appears once the caller constructs a
 * new instance.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.fa
import com.brarirex.work.WorkshopLoad

internal class WorkshopLoadFirstFree(
    private val free: WorkshopLoad.Bucket?,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text =
                if (free == null) {
                    "چهار هفتهٔ آینده پر است"
                } else {
                    "اولین جای خالی: ${PersianDate.short(free.startMs)}"
                },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color =
                if (free == null) {
                    // A null bucket is drawn in the error colour, since the next four weeks have
                    // no room.
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.primary
                },
        )
        // This line either warns that new commitments must fall after the four weeks or will push
        // back existing work, or states how many pieces still fit in the free bucket's week.
        Text(
            text =
                if (free == null) {
                    "هر تعهدِ تازه‌ای یا باید بعد از این چهار هفته باشد، یا کارِ موجود را " +
                        "عقب می‌اندازد."
                } else {
                    "در آن هفته ${fa(free.free)} دست جا هست."
                },
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
