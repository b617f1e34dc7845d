package com.brarirex.data.repo

import com.brarirex.data.CustomerCredit
import com.brarirex.data.DebtFollowUp
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.Order

/**
 * Every customer's account, read straight off the ledger.
 *
 * Only the rows that [CustomerCredit.recognized] keeps against the current orders
 * count toward the balance and the oldest unpaid date.
 */
internal fun customerAccounts(
    entries: List<LedgerEntry>,
    orders: List<Order>
): Map<String, DebtFollowUp.Account> {
    val openOrders = orders.map { it.orderCode }.toSet()
    // Blank names are dropped before trimming, so no empty key appears; names differing only in
    // outer spaces share one account.
    return entries
        .filter { it.partyType == "CUSTOMER" && it.partyName.isNotBlank() }
        .groupBy { it.partyName.trim() }
        .mapValues { (_, rows) ->
            val kept = CustomerCredit.recognized(
                rows.map { CustomerCredit.Row(it.refType, it.refId, it.debit, it.credit, it.at) },
                openOrders
            )
            // Owed is negative when credits exceed debits: debits 500 and credits 700 give -200.
            DebtFollowUp.Account(
                owed = kept.sumOf { it.debit - it.credit },
                oldestUnpaid = DebtFollowUp.oldestUnpaidAt(
                    kept.map { DebtFollowUp.Move(it.at, it.debit, it.credit) }
                )
            )
        }
}
