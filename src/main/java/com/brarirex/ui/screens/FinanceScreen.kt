package com.brarirex.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.brarirex.platform.LocalSystemActions
import com.brarirex.prefs.LocalSettings
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.vm.FinanceViewModel

/** The shop's money health, to read and to share. */
@Composable
fun FinanceScreen(vm: FinanceViewModel, onBack: () -> Unit) {
    val health by vm.health.collectAsState()
    AppScreen("مالی", onBack) {
        health?.let { FinancialStatusItem(it, LocalSystemActions.current, LocalSettings.current) } ?: Text("…")
    }
}
