/*
 * Shows the warnings found in an entry before it is recorded, each with its title and detail. It
 * gives three ways out: onConfirm records the entry as it is, onAmountEdit returns a warning's
 * suggested amount, and onDismiss goes back. The dialog never hides itself; whether it stays shown
 * depends on how the caller handles these callbacks.
 */
package com.brarirex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.data.EntryGuard
import com.brarirex.ui.format.afn
import com.brarirex.ui.platform.AppAlertDialog

/** The slips found in an entry before it is recorded: record anyway, switch to a suggested amount, or go back. */
@Composable
fun GuardDialog(
    warnings: List<EntryGuard.Warning>,
    onConfirm: () -> Unit,
    onAmountEdit: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // Both the back button and a dismiss request on the dialog itself call onDismiss.
    AppAlertDialog(
        onDismiss = onDismiss,
        title = { Text("پیش از ثبت نگاه کنید") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Space.sm)) {
                warnings.forEach { w ->
                    Text(w.title, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.error)
                    Text(w.detail, style = MaterialTheme.typography.bodySmall)
                    // The button appears only for warnings that carry a suggested amount. Its
                    // value goes to onAmountEdit unchanged, without asking again.
                    w.suggestedAmount?.let { s -> TextButton(onClick = { onAmountEdit(s) }) { Text("مبلغ ${afn(s)} شود") } }
                }
            }
        },
        confirm = { TextButton(onClick = onConfirm) { Text("با این حال ثبت شود") } },
        dismiss = { TextButton(onClick = onDismiss) { Text("برگشت") } },
    )
}
