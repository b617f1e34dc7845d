package com.brarirex.ui.screens

import androidx.compose.runtime.MutableState

import com.brarirex.data.dao.PartyBalance

/**
 * Row `onClick` action for the party ledger screen: marks the captured party
 * as the selected one.
 */
internal class LedgerPartySelectAction(
    private val party: PartyBalance,
    private val selected: MutableState<PartyBalance?>,
) : () -> Unit {
    /**
     * Overwrites any prior selection; clicking the same row again never clears it.
     */
    override operator fun invoke() {
        selected.value = party
    }
}
