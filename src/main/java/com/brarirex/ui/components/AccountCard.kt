/*
 * Shows the signed-in account's name and role from an AuthViewModel, with change-password and
 * log-out actions. accountName and accountRole turn an AuthUi snapshot into display text, falling
 * back through several fields. AccountCard collects auth.ui, picks a side-by-side or stacked
 * button layout from the card width, and keeps a local flag that decides whether ChangePinDialog
 * is shown. The dialog holds its own PIN fields, sends them to changePin, shows the view model's
 * message, and clears that message whenever it is closed.
 */
package com.brarirex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.brarirex.ui.format.digitsOnly
import com.brarirex.ui.platform.AppAlertDialog
import com.brarirex.ui.vm.AuthUi
import com.brarirex.ui.vm.AuthViewModel
import com.brarirex.ui.vm.label
import com.brarirex.ui.vm.personLabel

// Narrowest card width at which both account actions fit on one row.
// Below this the buttons are stacked vertically instead of being clipped.
private val ACCOUNT_ROW_MIN = 380.dp

/**
 * Uses the trimmed userName when it is not blank. Otherwise it returns a fixed string when userId
 * is null, or the role's label when it is not. For example, a userName of "  " with a null userId
 * gives the fixed string.
 */
fun accountName(ui: AuthUi): String {
    val name = ui.userName.trim()
    return if (name.isNotBlank()) name else if (ui.userId == null) "صاحبِ دستگاه" else ui.role.label
}

/**
 * Tries each source in order: roleLabel if it is not blank, then a fixed manager string when
 * access.isManager, then a fixed user string when userId is non-null, and finally
 * role.personLabel. roleLabel is not trimmed, but isNotBlank still rejects a whitespace-only
 * value.
 */
fun accountRole(ui: AuthUi): String {
    val label = ui.roleLabel
    return if (label.isNotBlank()) label else if (ui.access.isManager) "مدیر" else if (ui.userId != null) "کاربر" else ui.role.personLabel
}

/**
 * "حسابِ کاربری" — who's signed in and the change-password / log-out actions.
 *
 * Consumes [AuthViewModel] directly: [AuthUi] carries the whole snapshot.
 * [onLoggedOut] fires after logging out so the caller can react to it.
 */
@Composable
fun AccountCard(auth: AuthViewModel, onLoggedOut: () -> Unit = {}) {
    // collectAsState recomposes the card each time the view model publishes a new AuthUi, so the
    // name, role and pill tone follow sign-in changes.
    val ui by auth.ui.collectAsState()
    // Controls whether the dialog is shown. It is kept by remember, so it lasts across
    // recompositions but is reset if the card leaves composition.
    var changing by remember { mutableStateOf(false) }

    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
            Text("حسابِ کاربری", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // Managers get the Coral tone and everyone else gets Brand, using the same isManager
            // check that accountRole uses.
            Pill(accountRole(ui), tone = if (ui.access.isManager) PillTone.Coral else PillTone.Brand)
        }
        Text(accountName(ui), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)

        // At a normal width the two actions share one row (ChangePin grows to
        // fill, Logout sizes to its text). Below ACCOUNT_ROW_MIN they are
        // stacked vertically, full-width and centered. BoxWithConstraints picks
        // the layout from the resolved card width.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // With a maxWidth of 360.dp the buttons are stacked. At exactly 380.dp the comparison
            // is false, so the row layout is used.
            val stacked = maxWidth < ACCOUNT_ROW_MIN
            if (stacked) {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Space.sm),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    ChangePinButton({ changing = true }, Modifier.fillMaxWidth())
                    // logout is called before onLoggedOut, so the caller's callback runs only
                    // after the view model has been asked to log out.
                    LogoutButton({ auth.logout(); onLoggedOut() }, Modifier.fillMaxWidth())
                }
            } else {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
                    // weight(1f) gives this button all the width that is left after the Logout
                    // button is measured at its wrapped width.
                    ChangePinButton({ changing = true }, Modifier.weight(1f))
                    LogoutButton({ auth.logout(); onLoggedOut() }, Modifier.wrapContentWidth())
                }
            }
        }
    }

    // The dialog is placed outside AppCard. Its dismiss callback resets the flag, which removes
    // the dialog from composition and throws away its typed PINs.
    if (changing) ChangePinDialog(auth) { changing = false }
}

@Composable
private fun ChangePinButton(onClick: () -> Unit, modifier: Modifier) {
    OutlinedButton(onClick = onClick, modifier = modifier) {
        Icon(Icons.Filled.Key, null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(Space.sm))
        Text("تغییر کلمهٔ عبور")
    }
}

@Composable
private fun LogoutButton(onClick: () -> Unit, modifier: Modifier) {
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
        ),
    ) {
        Icon(Icons.AutoMirrored.Filled.Logout, null)
        Spacer(Modifier.width(Space.xs))
        Text("خروج")
    }
}

@Composable
fun ChangePinDialog(auth: AuthViewModel, onDismiss: () -> Unit) {
    // Reads the same auth.ui flow as the card, so messages from changePin appear inside the dialog
    // as soon as they are published.
    val ui by auth.ui.collectAsState()
    var oldPin by remember { mutableStateOf("") }
    var newPin by remember { mutableStateOf("") }
    // Clears the view model message before closing, so an old success or error text does not show
    // the next time the dialog opens.
    val dismiss = {
        auth.clearMessage()
        onDismiss()
    }
    // Confirm is enabled only when the old PIN is not blank and the new PIN has at least 4
    // characters. After calling changePin, both fields are cleared at once whatever the outcome,
    // and the dialog stays open to show the resulting message.
    AppAlertDialog(
        onDismiss = dismiss,
        title = { Text("تغییر کلمهٔ عبور") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Space.md), horizontalAlignment = Alignment.Start) {
                // Each edit goes through digitsOnly and is then cut to 8 characters, so the field
                // never holds more than 8. The new-PIN field below applies the same filter.
                OutlinedTextField(oldPin, { oldPin = it.digitsOnly().take(8) }, Modifier.fillMaxWidth(), label = { Text("کلمهٔ عبور فعلی") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
                OutlinedTextField(newPin, { newPin = it.digitsOnly().take(8) }, Modifier.fillMaxWidth(), label = { Text("کلمهٔ عبور جدید") }, singleLine = true, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
                // Shown only when the view model has a message. It uses the error color when
                // isError is true and the primary color otherwise.
                ui.message?.let { Text(it, color = if (ui.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirm = {
            TextButton(
                onClick = {
                    auth.changePin(oldPin, newPin)
                    oldPin = ""
                    newPin = ""
                },
                enabled = oldPin.isNotBlank() && newPin.length >= 4,
            ) { Text("ثبت") }
        },
        dismiss = {
            TextButton(onClick = dismiss) { Text("بستن") }
        },
    )
}
