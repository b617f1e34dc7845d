package com.brarirex.ui.vm

import com.brarirex.data.repo.RequestRefused
import com.brarirex.licence.LicenceRefused
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** A view model's "working" flag: one job at a time; a second start while one runs is dropped. */
class Busy {
    private val _state = MutableStateFlow(false)
    val state: StateFlow<Boolean> = _state.asStateFlow()

    fun launch(scope: CoroutineScope, block: suspend () -> Unit) {
        if (_state.value) return
        _state.value = true
        scope.launch {
            try { block() } finally { _state.value = false }
        }
    }
}

/** Runs a write; null when it went through, else the Persian reason it was refused. */
internal suspend fun refusal(block: suspend () -> Unit): String? = try {
    block(); null
} catch (e: RequestRefused) {
    e.reason
} catch (e: LicenceRefused) {
    e.message
}
