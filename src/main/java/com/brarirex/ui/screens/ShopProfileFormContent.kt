/*
 * Renders an editable shop profile form inside the caller's column and saves it to preferences on
 * demand. The caller owns the name, phone, address and saved states, so edits outlive
 * recomposition and are visible outside this function. Each text field writes its own state and
 * clears saved. The button stores trimmed copies through CompanyPrefs.save and then sets saved.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brarirex.prefs.CompanyPrefs
import com.brarirex.prefs.Settings

@Composable
internal fun ColumnScope.ShopProfileFormContent(
    settings: Settings,
    name: MutableState<String>,
    saved: MutableState<Boolean>,
    phone: MutableState<String>,
    address: MutableState<String>,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "این نام روی فاکتور، رسید و صورت‌حساب چاپ می‌شود.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Previews the typed name live; a blank or whitespace-only name falls back to the fixed
        // default text, so the heading is never empty.
        Text(
            text = name.value.ifBlank { "کارگاه خیاطی" },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // Editing any field marks the profile as not yet saved.
        OutlinedTextField(
            value = name.value,
            onValueChange = {
                name.value = it
                saved.value = false
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("نام کارگاه") },
            singleLine = true,
        )
        OutlinedTextField(
            value = phone.value,
            onValueChange = {
                phone.value = it
                saved.value = false
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("شماره تماس") },
            singleLine = true,
        )
        OutlinedTextField(
            value = address.value,
            onValueChange = {
                address.value = it
                saved.value = false
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("آدرس") },
            singleLine = true,
        )
        // Trimming happens only on save, so the fields keep what the user typed: " Shop " is
        // stored as "Shop" but still shown with its spaces. saved is set only after save returns,
        // so an exception leaves it false.
        Button(
            onClick = {
                CompanyPrefs.save(
                    settings,
                    name.value.trim(),
                    phone.value.trim(),
                    address.value.trim(),
                )
                saved.value = true
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label reflects saved, so it shows the saved text until the next edit clears the
            // flag.
            Text(if (saved.value) "ذخیره شد" else "ذخیره")
        }
    }
}
