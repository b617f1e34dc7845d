package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.licence.LicenceGate
import com.brarirex.licence.MachineIds
import com.brarirex.prefs.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The licence screen: status, this machine's code, and the key field. */
class LicenceViewModel(settings: Settings) : ViewModel() {
    private val machine = MachineIds.resolve(settings)
    private val _ui = MutableStateFlow(LicenceUi(machineCode = machine.code, machineFallback = machine.fallback))
    val ui: StateFlow<LicenceUi> = _ui

    init {
        viewModelScope.launch { LicenceGate.status.collect { s -> _ui.update { it.copy(status = s) } } }
    }

    fun setKey(text: String) = _ui.update { it.copy(keyText = text, message = null) }

    /** Checks the entered key; the reason it is refused shows as the message. */
    fun submit() {
        val key = _ui.value.keyText
        if (key.isBlank()) return
        _ui.update { it.copy(message = LicenceGate.check(key, machine.code), isError = true) }
    }
}
