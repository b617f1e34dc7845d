/*
 * Exposes the repository's party balances and ledger lines as state flows for the ledger screen;
 * the two streams are independent of each other.
 */
package com.brarirex.ui.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarirex.data.dao.PartyBalance
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeLedger
import com.brarirex.data.repo.observePartyBalances
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** The general ledger: every party's balance and every ledger line. */
class LedgerViewModel(repo: Repo) : ViewModel() {
    /**
     * Collected only while watched and kept five seconds after the last watcher leaves, so a quick
     * screen rotation does not restart the query; empty until the first emission.
     */
    val balances: StateFlow<List<PartyBalance>> = repo.observePartyBalances()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val entries: StateFlow<List<LedgerEntry>> = repo.observeLedger()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
}
