/*
 * Builds the content of a lock card: a title row with a lock icon, a short explanatory text, a
 * masked numeric PIN field and a full-width unlock button. The typed PIN lives in pinState, which
 * the caller passes in, so the text stays outside this class across recompositions. pinError sets
 * both the field's error look and its message. The button passes the PIN and settings to vm.unlock
 * and then empties the field.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.brarirex.prefs.Settings
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.vm.SampleWorkshopViewModel

/**
 * Holds everything one render needs; the instance keeps no state of its own, so the field's text
 * and its error come only from pinState and pinError.
 */
internal class SampleWorkshopCardContent(
    private val pinError: String?,
    private val vm: SampleWorkshopViewModel,
    private val settings: Settings,
    private val pinState: MutableState<String>,
) {
    /**
     * Composable, so it must be called from inside a composition; the Column below lays out the
     * content, which is padded by 16dp with 12dp between its children.
     */
    @Composable
    fun invoke(receiver: ColumnScope) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A null contentDescription leaves the icon out of accessibility output, so only
                // the title text beside it is read.
                Icon(Icons.Filled.Lock, contentDescription = null)
                Text("\u0642\u0641\u0644 \u0627\u0633\u062A", fontWeight = FontWeight.SemiBold)
            }
            Text(
                "\u0627\u06CC\u0646 \u06A9\u0627\u0631\u06AF\u0627\u0647 \u062F\u0627\u062F\u0647 \u062F\u0627\u0631\u062F. " +
                    "\u0633\u0627\u062E\u062A\u0646\u0650 \u062F\u0648\u0628\u0627\u0631\u0647 \u06A9\u0627\u0631\u06AF\u0627\u0647 \u0631\u0627 \u0628\u0647 \u0646\u0645\u0648\u0646\u0647 \u0628\u0631\u0646\u0645\u06CC\u200C\u06AF\u0631\u062F\u0627\u0646\u062F\u061B " +
                    "\u0646\u0633\u062E\u0647\u0654 \u062F\u06CC\u06AF\u0631\u06CC \u0627\u0632 \u062F\u0627\u062F\u0647\u0654 \u0633\u0627\u062E\u062A\u06AF\u06CC \u0631\u0627 \u0631\u0648\u06CC \u06A9\u0627\u0631\u0650 \u0648\u0627\u0642\u0639\u06CC \u0627\u0636\u0627\u0641\u0647 \u0645\u06CC\u200C\u06A9\u0646\u062F. " +
                    "\u0628\u0631\u0627\u06CC \u0627\u062F\u0627\u0645\u0647\u060C \u0631\u0645\u0632\u0650 \u0648\u0631\u0648\u062F\u0650 \u0645\u062F\u06CC\u0631 \u0631\u0627 \u0628\u0632\u0646\u06CC\u062F.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The field masks its input with PasswordVisualTransformation and asks for a numeric
            // password keyboard. A non-null pinError turns on the error state and shows the
            // message in the error color. A null pinError turns both off.
            OutlinedTextField(
                value = pinState.value,
                onValueChange = { pinState.value = digitsOnly(it).take(8) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("\u0631\u0645\u0632\u0650 \u0645\u062F\u06CC\u0631") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                isError = pinError != null,
                supportingText = if (pinError != null) {
                    { Text(pinError, color = MaterialTheme.colorScheme.error) }
                } else null,
            )
            // The button is enabled only while pinState is non-empty. After vm.unlock is called
            // with the current PIN, the field is cleared, which disables the button again until
            // new input arrives.
            BusyButton(
                text = "\u0628\u0627\u0632 \u06A9\u0631\u062F\u0646\u0650 \u0642\u0641\u0644",
                onClick = {
                    vm.unlock(settings, pinState.value)
                    pinState.value = ""
                },
                enabled = pinState.value.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
