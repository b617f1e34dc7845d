/*
 * Shows the signed-in account card, passing onLoggedOut through to it. A backup card follows only
 * when the caller supplies backup content, so a null backup hides that card entirely.
 */
package com.brarirex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.brarirex.ui.components.AccountCard
import com.brarirex.ui.components.AppCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.vm.AuthViewModel

/** Settings: who is signed in, change PIN, log out; the [backup] part for whoever may back up. */
@Composable
fun SettingsScreen(auth: AuthViewModel, onBack: () -> Unit, backup: (@Composable () -> Unit)?, onLoggedOut: () -> Unit) {
    AppScreen(title = "تنظیمات", onBack = onBack) {
        AccountCard(auth, onLoggedOut)
        // The backup title is drawn first, with the caller's composable content under it in the
        // same card.
        backup?.let { AppCard(Modifier.fillMaxWidth()) { Text("پشتیبان", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold); it() } }
    }
}
