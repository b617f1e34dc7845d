package com.brarirex.ui.vm

import com.brarirex.data.entities.LedgerEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals

/** The first value of [this] that meets [cond], within five seconds. */
suspend fun <T> Flow<T>.await(cond: (T) -> Boolean): T = withTimeout(5_000) { first(cond) }

/** Every entry of [lines] balances: its debits equal its credits. */
fun assertBalanced(lines: List<LedgerEntry>) = lines.groupBy { it.entryId }.forEach { (id, l) ->
    assertEquals("entry $id", l.sumOf { it.debit }, l.sumOf { it.credit })
}

/** Debit − credit of [account] over [lines]. */
fun List<LedgerEntry>.net(account: String) = filter { it.account == account }.sumOf { it.debit - it.credit }
