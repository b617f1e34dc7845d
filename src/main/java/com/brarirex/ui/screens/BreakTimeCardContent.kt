/*
 * Draws one break-time row inside a card's column: title and clock on the left, then an enable
 * switch and a delete button. Tapping the text writes the break's id into shared editing state.
 * Toggling or deleting goes through the view model, and after that reminders' reschedule is called
 * when a reminders object is present.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brarirex.data.entities.BreakTime
import com.brarirex.platform.Reminders
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.ui.vm.BreakTimeViewModel

internal class BreakTimeCardContent(
    private val time: BreakTime,
    private val model: BreakTimeViewModel,
    private val reminders: Reminders?,
    private val breakEditing: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        scope.run {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            // weight(1f) gives the text all the width left over by the switch and
                            // button. A tap stores only the id in breakEditing, not the entity.
                            Column(modifier = Modifier.weight(1f).clickable { breakEditing.value = time.id }) {
                                // A disabled break's title uses the muted variant colour.
                                Text(time.title, fontWeight = FontWeight.Medium, color = if (time.enabled) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant)
                                // The clock text is shown with its digits converted to Persian
                                // numerals.
                                Text(time.clock.toPersianDigits(), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            // The callback is remembered with model, reminders and time as keys,
                            // so it is rebuilt only when one of them changes. A toggle saves a
                            // copy that differs only in enabled.
                            Switch(
                                time.enabled,
                                onCheckedChange = remember(model, reminders, time) {
                                    { v: Boolean -> model.upsert(time.copy(enabled = v)); reminders?.reschedule() }
                                },
                            )
                            // Delete runs at once, with no confirmation. Reschedule is called
                            // after delete and is skipped when reminders is null.
                            IconButton(
                                onClick = remember(model, reminders, time) {
                                    { model.delete(time); reminders?.reschedule() }
                                },
                            ) { Icon(Icons.Default.Delete, contentDescription = "حذف", tint = MaterialTheme.colorScheme.error) }
                        }
        }
    }
}
