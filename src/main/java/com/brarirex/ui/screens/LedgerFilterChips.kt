package com.brarirex.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brarirex.data.dao.PartyBalance

/**
 * Filter chip row of the ledger screen: party type filter, open-only toggle
 * and stale-first ordering toggle, all backed by the captured state holders.
 */
internal class LedgerFilterChips(
    private val types: List<String>,
    private val openCount: Int,
    private val typeFilter: MutableState<String?>,
    private val balances: State<List<PartyBalance>>,
    private val onlyOpen: MutableState<Boolean>,
    private val staleFirst: MutableState<Boolean>,
) {
    /**
     * Declared as a FlowRowScope extension so the chips wrap inside the caller's flow row; reading
     * the state values here recomposes the row when they change.
     */
    @Composable
    operator fun FlowRowScope.invoke() {
        // None — clears the type filter (null == whole book).
        FilterChip(
            selected = typeFilter.value == null,
            onClick = { typeFilter.value = null },
            label = @androidx.compose.runtime.Composable {
                androidx.compose.material3.Text(
                    "None",
                )
            },
        )
        // Clicking a type chip sets rather than toggles, so a selected type is cleared only
        // through None.
        types.forEach { type ->
            FilterChip(
                selected = typeFilter.value == type,
                onClick = { typeFilter.value = type },
                label = @androidx.compose.runtime.Composable {
                    androidx.compose.material3.Text(type)
                },
            )
        }
        // Only offered when some, but not all, balances are open.
        if (openCount > 0 && openCount < balances.value.size) {
            // With no open balances the toggle would empty the list, and with all open it would
            // change nothing.
            FilterChip(
                selected = onlyOpen.value,
                onClick = { onlyOpen.value = !onlyOpen.value },
                label = @androidx.compose.runtime.Composable {
                    androidx.compose.material3.Text("Open ($openCount)")
                },
            )
        }
        // Toggles stale-first ordering.
        FilterChip(
            selected = staleFirst.value,
            onClick = { staleFirst.value = !staleFirst.value },
            label = @androidx.compose.runtime.Composable {
                androidx.compose.material3.Text("Stale first")
            },
        )
    }
}
