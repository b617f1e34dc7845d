/*
 * Shows a PIN card while the view model is locked and a build button once it is unlocked. The
 * DisposableEffect returns SampleWorkshopRelock, so leaving the screen, or a change of vm, calls
 * vm.relock. Below either branch, ui.message appears in the error color when ui.isError is set.
 */
package com.brarirex.ui.screens

import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.brarirex.prefs.Settings
import com.brarirex.ui.components.AppScreen
import com.brarirex.ui.components.BusyButton
import com.brarirex.ui.vm.SampleWorkshopViewModel

/** Builds the sample workshop once the owner's PIN opens it; leaving locks it again. */
@Composable
fun SampleWorkshopScreen(vm: SampleWorkshopViewModel, settings: Settings, onBack: () -> Unit) {
    val ui by vm.ui.collectAsState()
    val unlocked by vm.unlocked.collectAsState()
    // The typed PIN lives only as long as this screen stays composed, so it starts empty on each
    // visit.
    val pin = remember { mutableStateOf("") }
    DisposableEffect(vm) { SampleWorkshopRelock(vm) }
    AppScreen(title = "کارگاهِ نمونه", onBack = onBack) {
        if (!unlocked) Card { SampleWorkshopCardContent(ui.pinError, vm, settings, pin).invoke(this) }
        else BusyButton("ساختنِ کارگاهِ نمونه", vm::build, busy = ui.busy)
        ui.message?.let {
            Text(it, color = if (ui.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        }
    }
}
