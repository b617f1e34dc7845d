/*
 * Runs the self test through run(repo) once, when the model is created, and publishes its results.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.repo.Repo
import com.brarirex.selftest.CheckResult
import com.brarirex.selftest.run
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Runs the self test once; [results] is null while it runs. */
class SelfTestViewModel(private val repo: Repo) : ViewModel() {
    private val _results = MutableStateFlow<List<CheckResult>?>(null)
    val results: StateFlow<List<CheckResult>?> = _results

    /**
     * Results stay null until run returns; only a new instance runs the test again.
     */
    init { viewModelScope.launch { _results.value = run(repo) } }
}
