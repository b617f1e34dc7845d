/*
 * Produces at most one warning alert for non-customer parties whose positive net balance has had
 * no ledger activity for at least 30 days. It matches each balance to its latest entry time
 * through a type|name key and highlights the party that has been idle longest.
 */
package com.brarirex.ui.vm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import com.brarirex.data.dao.PartyBalance
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa

class StaleAlertsBuilder internal constructor() : suspend (
    Pair<List<com.brarirex.data.dao.PartyBalance>, Long>,
    List<com.brarirex.data.entities.LedgerEntry>,
) -> List<Alert> {
    /**
     * A party with no ledger entries has no lastAt key, so it is dropped whatever its balance.
     */
    override suspend fun invoke(
        balancesAt: Pair<List<PartyBalance>, Long>,
        entries: List<LedgerEntry>,
    ): List<Alert> { val (balances, now) = balancesAt
        // last activity time per party from the ledger
        val lastAt = entries.groupBy { "${it.partyType}|${it.partyName}" }
            .mapValues { (_, rows) -> rows.maxOf { it.at } }
        // non-customer parties with a positive net balance and no activity for 30+ days,
        // longest idle first
        val stale = balances
            .filter { it.net > 0 && it.type != "CUSTOMER" }
            .mapNotNull { p -> lastAt["${p.type}|${p.name}"]?.let { at ->
                val days = ((now - at) / 86_400_000L).toInt()
                // Days are truncated to whole days, so an idle time of 30.9 days counts as 30 and
                // qualifies, while 29.99 days counts as 29 and does not.
                if (days >= 30) p to days else null } }
            .sortedByDescending { it.second }
        return buildList {
            // With no stale parties the result is an empty list, not an alert.
            if (stale.isNotEmpty()) {
                // After the descending sort, the first pair is the party idle longest, and ties
                // keep the order of the balance list.
                val (worst, worstDays) = stale.first()
                add(Alert("stale_receivable", AlertSeverity.WARN,
                    Icons.Default.AccountBalanceWallet,
                    "طلبِ ${fa(stale.size)} نفر بیش از ${fa(30)} روز بی\u200cحرکت است",
                    "کهنه\u200cترین: ${worst.name} — ${afn(worst.net)} از ${fa(worstDays)} روز پیش",
                    "ledger"))
            }
        }
    }
}
