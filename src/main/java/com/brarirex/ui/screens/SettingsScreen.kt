package com.brarirex.ui.screens

import androidx.compose.runtime.Composable
import com.brarirex.ui.components.AccountCard
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.vm.AuthViewModel

/** Settings: who is signed in, change PIN, log out. */
@Composable
fun SettingsScreen(auth: AuthViewModel, onBack: () -> Unit, onLoggedOut: () -> Unit) {
    AppScreen(title = "تنظیمات", onBack = onBack) {
        AccountCard(auth, onLoggedOut)
    }
}
