/*
 * Allows building the sample workshop only after the owner's PIN is accepted. unlock sets the open
 * flag from AuthStore.verifyOwner and fills or clears the PIN error. relock clears the flag. build
 * runs repo.buildSampleWorkshop only while open and not busy, then writes the message and error
 * flag into ui.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.buildSampleWorkshop
import com.brarirex.prefs.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The sample workshop: opened by the owner's PIN, locked again when the screen goes. */
class SampleWorkshopViewModel(private val repo: Repo) : ViewModel() {
    private val state = MutableStateFlow(SampleWorkshopUi())
    val ui: StateFlow<SampleWorkshopUi> = state
    private val open = MutableStateFlow(false)
    val unlocked: StateFlow<Boolean> = open

    fun unlock(settings: Settings, pin: String) {
        val ok = AuthStore.verifyOwner(settings, pin)
        // A wrong PIN also closes a workshop that was already open.
        open.value = ok
        state.update { it.copy(pinError = if (ok) null else "رمز درست نیست.") }
    }

    fun relock() {
        open.value = false
    }

    fun build() {
        // Checked before busy is set, so a second tap during a build does nothing.
        if (!open.value || state.value.busy) return
        state.update { it.copy(busy = true, message = null) }
        viewModelScope.launch {
            val result = try {
                repo.buildSampleWorkshop()
                "کارگاهِ نمونه ساخته شد." to false
            } catch (e: RequestRefused) {
                e.message.orEmpty() to true
            }
            state.update { it.copy(busy = false, message = result.first, isError = result.second) }
        }
    }
}
