/*
 * Renders the installments card from three inputs held by the class: a list state of installment
 * rows, a flag state that the add button sets, and a view model that receives deletions. Reading
 * the list's value during composition ties this block to that state, so a change to the list
 * redraws the rows. The invoke operator needs a ColumnScope receiver, so it can only run inside a
 * column-based caller.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.data.Installments
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.dueDaysLate
import com.brarirex.ui.format.dueDaysLeft
import com.brarirex.ui.format.fa
import com.brarirex.ui.vm.CustomerDetailViewModel

// Card content on the customer detail screen: header with an add button, then one row per installment.
internal class InstallmentsContent(
    private val showInstallment: MutableState<Boolean>,
    private val installments: State<List<Installments.Row>>,
    private val vm: CustomerDetailViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("اقساط", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // Only sets the shared flag to true; nothing in this class sets it back to false.
                Button(onClick = { showInstallment.value = true }) { Icon(Icons.Default.Add, contentDescription = null) }
            }
            // An empty list shows a single hint text instead of any rows.
            if (installments.value.isEmpty()) {
                Text(
                    "قسطی بسته نشده. اگر قرارِ پرداختِ مرحله‌ای دارید، همین‌جا ثبتش کنید.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Each row's overdue state is computed once and used for both the status text and
                // its color.
                installments.value.forEach { row ->
                    val late = row.overdue()
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        // Weight 1 gives the text column all the width left after the delete icon,
                        // keeping the icon at the row's end.
                        Column(Modifier.weight(1f)) {
                            Text(afn(row.plan.amount), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                            // The settled check comes first, so a row with remaining at 0 or below
                            // shows the settled text with its short due date even when it is
                            // overdue. For example, remaining 5000 on an overdue row gives the
                            // days-late count followed by 5000 formatted.
                            val due = when {
                                row.remaining <= 0L -> "تسویه شد • ${PersianDate.short(row.plan.dueDate)}"
                                late -> "${fa(dueDaysLate(row.plan.dueDate))} روز تأخیر • مانده ${afn(row.remaining)}"
                                else -> "${fa(dueDaysLeft(row.plan.dueDate))} روز مانده • مانده ${afn(row.remaining)}"
                            }
                            // The color depends only on the overdue flag, not on which status text
                            // was chosen.
                            Text(
                                due,
                                style = MaterialTheme.typography.labelMedium,
                                color = if (late) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // The note line appears only when the note has a non-blank character.
                            if (row.plan.note.isNotBlank()) {
                                Text(
                                    row.plan.note,
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                        // Passes the row's plan straight to the view model, with no confirmation
                        // step here.
                        IconButton(onClick = { vm.deleteInstallment(row.plan) }) { Icon(Icons.Default.Delete, contentDescription = null) }
                    }
                }
            }
        }
    }
}
