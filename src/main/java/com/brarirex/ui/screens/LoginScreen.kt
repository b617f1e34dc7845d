/*
 * Shows the login card from the AuthViewModel's ui flow, while the chosen person and the PIN
 * drafts live in local remembered state. When the state reports that the owner PIN is missing, the
 * card asks for a new PIN twice and submit goes to setOwnerPin; otherwise it shows one chip per
 * person and submit goes to login. The PIN fields are wiped after every attempt, and onLoggedIn
 * runs only when that attempt succeeded. PinField keeps each entry to digits and at most eight
 * characters.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.brarirex.AppInfo
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.vm.AuthViewModel
import com.brarirex.ui.vm.LoginPerson

/** Login: pick who you are and type your PIN; on a first start the owner sets a PIN. */
@Composable
fun LoginScreen(auth: AuthViewModel, onLoggedIn: () -> Unit) {
    // Collected as state, so a change in needsOwnerPin, people or message from the view model
    // switches the form on the next recomposition.
    val ui by auth.ui.collectAsState()
    // Starts on LoginPerson.OWNER_ID, so that chip is already selected before any tap if the owner
    // is among ui.people.
    var personId by remember { mutableStateOf(LoginPerson.OWNER_ID) }
    var pin by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    // In first-run mode, success is read back from auth.ui.value.loggedIn right after setOwnerPin
    // rather than from the collected ui, which may still hold the earlier value until
    // recomposition. Both fields are cleared whatever the outcome, so a failed try has to be typed
    // again.
    val submit = {
        val ok = if (ui.needsOwnerPin) { auth.setOwnerPin(pin, repeat); auth.ui.value.loggedIn } else auth.login(personId, pin)
        pin = ""; repeat = ""
        if (ok) onLoggedIn()
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Card(Modifier.width(420.dp)) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(AppInfo.NAME, style = MaterialTheme.typography.headlineSmall)
                if (ui.needsOwnerPin) {
                    Text("نخستین اجرا: برای صاحبِ دستگاه یک کلمهٔ عبورِ ۴ تا ۸ رقمی بگذارید.")
                } else {
                    // The person chips appear only in normal mode, because the first-run path
                    // never reads personId.
                    ui.people.forEach { p ->
                        FilterChip(personId == p.id, { personId = p.id }, label = { Text("${p.name} · ${p.role}") })
                    }
                }
                PinField(pin, if (ui.needsOwnerPin) "کلمهٔ عبورِ تازه" else "کلمهٔ عبور") { pin = it }
                if (ui.needsOwnerPin) PinField(repeat, "تکرارِ کلمهٔ عبور") { repeat = it }
                ui.message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Enabled from four digits, and PinField stops at eight, so a PIN of four to eight
                // digits can be sent. Whether the repeat field matches is left to setOwnerPin.
                Button(onClick = submit, enabled = pin.length >= 4, modifier = Modifier.fillMaxWidth()) { Text("ورود") }
            }
        }
    }
}

@Composable
private fun PinField(value: String, label: String, onChange: (String) -> Unit) {
    // Each edit is passed through digitsOnly and then take(8). For example, a ten-digit paste
    // keeps only its first eight digits. The number-password keyboard and
    // PasswordVisualTransformation keep the PIN masked.
    OutlinedTextField(
        value, { onChange(it.digitsOnly().take(8)) }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
    )
}
