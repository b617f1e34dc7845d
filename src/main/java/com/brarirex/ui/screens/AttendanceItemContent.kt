/*
 * Draws one attendance row of a lazy list, chosen by index. It shows the employee name, then a
 * line with the check-in and check-out times, then a duration only once check-out is set, then an
 * edit button. The button's click handler is built from the row's record and the shared editing
 * state.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.AttendanceRecord

/**
 * items is read by position, and the single editing state is handed to every row's edit handler.
 */
internal class AttendanceItemContent(
    private val items: List<AttendanceRecord>,
    private val editing: MutableState<AttendanceRecord?>,
) {
    @Composable
    operator fun invoke(
        viewScope: LazyItemScope,
        index: Int,
    ) {
        // index must be within items, or List.get throws.
        val r = items[index]
        Row(
            Modifier.fillMaxWidth().padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f)) {
                Text(r.employee, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyMedium)
                // A null checkOut swaps the exit time for the still-inside label, giving "ورود:
                // <time> • هنوز داخل".
                Text(
                    "ورود: ${clock(r.checkIn)}" +
                        (
                            r.checkOut?.let { " • خروج: ${clock(it)}" }
                                ?: " • هنوز داخل"
                        ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Open records show nothing in the middle. Only finished ones get the duration.
            r.checkOut?.let {
                Text(duration(r.checkIn, it), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
            }
            // Keyed on r, so the handler is rebuilt only when the record at this index stops being
            // equal to the previous one.
            val onEditClick =
                remember(r) { AttendanceRecordEdit(r, editing) }
            IconButton(onClick = onEditClick) {
                Icon(Icons.Default.Edit, contentDescription = "ویرایش")
            }
        }
    }
}
