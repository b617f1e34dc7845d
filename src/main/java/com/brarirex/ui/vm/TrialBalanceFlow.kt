package com.brarirex.ui.vm

import com.brarirex.data.dao.AccountBalance
import com.brarirex.data.entities.Accounts
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [map] over the balances: re-project the rows into
 * natural-sign presentation, carry the debit/credit totals along.
 */
internal class TrialBalanceFlow(
    private val upstream: Flow<List<AccountBalance>>,
) : Flow<TrialBalance> {
    override suspend fun collect(collector: FlowCollector<TrialBalance>) {
        // Emits one TrialBalance per upstream list; an empty list gives no rows and zero totals.
        upstream.collect { rows ->
            collector.emit(
                TrialBalance(
                    rows.map { b ->
                        AccountRow(
                            b.account,
                            Accounts.label(b.account),
                            // Accounts starting with 1 or 5 keep their net;
                            // all other rows are negated.
                            if (b.account.startsWith("1") || b.account.startsWith("5")) {
                                // Example: a net of -200 on account 4100 shows as 200; the debit
                                // and credit totals still sum the raw rows.
                                b.net
                            } else {
                                -b.net
                            },
                        )
                    },
                    rows.sumOf { it.debit },
                    rows.sumOf { it.credit },
                ),
            )
        }
    }
}
