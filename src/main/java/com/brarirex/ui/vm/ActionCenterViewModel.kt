package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarirex.data.repo.Repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Powers the Action Center. Alerts from the repository, the current access,
 * the last backup time and the clock are combined into one reactive stream.
 */
class ActionCenterViewModel(
    repo: Repo,
    access: () -> Access = { CurrentAccess.value },
    now: Flow<Long> = clockTicks(),
) : ViewModel() {

    // In-memory time of the last backup; 0 until a backup is recorded.
    private val lastBackup = MutableStateFlow(0L)

    // The time is kept only in memory, so each new view model starts again at 0.
    fun setLastBackup(millis: Long) { lastBackup.value = millis }

    // The state starts all clear until the first combined emission, and keeps upstream running 5 s
    // after the last collector leaves.
    val ui: StateFlow<ActionCenterUi> = ActionAlerts(repo, access, lastBackup, now).ui
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ActionCenterUi())
}
