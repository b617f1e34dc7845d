package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.platform.AppAlertDialog

// Dialog for recording finished goods that are already in the warehouse as an opening count.
@Composable
private fun OpeningFinishedDialog(
    busy: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (String, String, Int, Long, String) -> Unit,
) {
    // These values live only while the dialog is composed, so reopening it starts with empty
    // fields.
    var name by remember { mutableStateOf("") }
    var size by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    var cost by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Text that does not parse as an Int, such as an empty field or a digit string past the Int
    // range, counts as 0. That keeps the confirm button disabled rather than crashing.
    val qtyNum = qty.toIntOrNull() ?: 0
    // Confirming needs a non-blank name, a quantity of at least 1, and no operation in progress.
    // The busy check blocks a second submit while one is pending.
    val canConfirm = name.isNotBlank() && qtyNum > 0 && !busy

    AppAlertDialog(
        onDismiss = onDismiss,
        title = { Text("افتتاحیهٔ انبار تولید") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "برای کالای آماده‌ای که همین حالا در انبار است ولی در اپ ثبت نشده. این تولید نیست و پولی جابه‌جا نمی‌کند؛ شمارشِ شروع است. کالایی که در کارگاه دوخته می‌شود خودش از مرحلهٔ «نظارت» وارد می‌شود.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedTextField(
                    value = name, onValueChange = { name = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text("نام کالا") },
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedTextField(
                        value = size, onValueChange = { size = it },
                        modifier = Modifier.weight(1f), singleLine = true, label = { Text("سایز") },
                    )
                    // This gap adds to the Row's 8dp spacing on both sides, so the two fields sit
                    // 8 + 4 + 8 = 20dp apart.
                    Spacer(Modifier.width(4.dp))
                    // The keyboard type is only a hint, so each change is also passed through
                    // digitsOnly.
                    OutlinedTextField(
                        value = qty, onValueChange = { qty = digitsOnly(it) },
                        modifier = Modifier.weight(1f), singleLine = true,
                        label = { Text("تعداد (عدد)") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    )
                }
                // Cost is optional. On confirm, an empty or out-of-range value is sent as 0L.
                OutlinedTextField(
                    value = cost, onValueChange = { cost = digitsOnly(it) },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text("هزینهٔ هر تکه (افغانی)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                // The note may stay empty. It is trimmed before being passed to onConfirm.
                OutlinedTextField(
                    value = note, onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(), singleLine = true,
                    label = { Text("توضیح یا منبع (اختیاری)") },
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(
                        name.trim(), size.trim(), qtyNum,
                        cost.toLongOrNull() ?: 0L, note.trim(),
                    )
                },
                enabled = canConfirm,
            ) { Text("ثبت در بودجهٔ تولید") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("انصراف") } },
    )
}
