package com.brarirex.data.repo

import com.brarirex.data.DebtFollowUp

/** Records a debt follow-up contact with the customer [name]; a blank name records nothing. */
suspend fun Repo.recordDebtFollowUp(name: String, outcome: DebtFollowUp.Outcome, until: Long, owedThen: Long) {
    // Trimmed first so surrounding spaces neither change the stored customer key nor let a
    // whitespace-only name through.
    val n = name.trim()
    if (n.isNotEmpty()) emit(eventDebtFollowUp, "customer", n, DebtFollowUp.encode(DebtFollowUp.Contact(0L, outcome, until, owedThen)))
}
