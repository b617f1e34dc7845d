/*
 * Exposes the repo's reorder rows as PurchasePlanUi state shared in viewModelScope.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class PurchasePlanViewModel(private val repo: Repo) : ViewModel() {
    /**
     * Starts as an empty plan; upstream stops 5 s after the last subscriber leaves.
     */
    val ui: StateFlow<PurchasePlanUi> = reorderRowsFlow(repo)
        .map(::PurchasePlanUi)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), PurchasePlanUi())
}
