/*
 * Exposes the stored break times as a StateFlow and sends changes to the repository, leaving any
 * refusal reason in message.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.entities.BreakTime
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.deleteBreak
import com.brarirex.data.repo.observeBreaks
import com.brarirex.data.repo.upsertBreak
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The daily break times: list, add or change, delete. */
class BreakTimeViewModel(private val repo: Repo) : ViewModel() {
    /**
     * Starts empty and follows the repository only while collected, with five seconds' grace after
     * the last collector leaves.
     */
    val breaks: StateFlow<List<BreakTime>> =
        repo.observeBreaks().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Set by every write: null after a success, which clears an earlier reason, or the refusal
     * text.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun upsert(b: BreakTime) {
        viewModelScope.launch { _message.value = refusal { repo.upsertBreak(b) } }
    }

    fun delete(b: BreakTime) {
        viewModelScope.launch { _message.value = refusal { repo.deleteBreak(b) } }
    }
}
