/*
 * Exposes the repository's audit log as a StateFlow that starts empty and keeps the upstream
 * running for 5 seconds after the last subscriber leaves.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarirex.data.entities.AuditLog
import com.brarirex.data.repo.Repo

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** گزارشِ کارها — لاگِ کارهایِ ثبت‌شده در برنامه. */
class AuditViewModel(private val repo: Repo) : ViewModel() {
    val records: StateFlow<List<AuditLog>> = repo.observeAudit()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
