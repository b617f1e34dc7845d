/*
 * Exercises the ledger, audit and home view models, the action alerts and the debt plan against an
 * in-memory database, posting balanced pairs of ledger entries through Repo and then reading each
 * view model's flows. Before each test the main dispatcher is replaced by an unconfined test
 * dispatcher so view-model coroutines start at once. After each test it is restored and the
 * database is closed. Every flow read is wrapped in a timeout, so a value that never arrives fails
 * the test instead of hanging it.
 */
package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The ledger, audit and home view models, and the alerts, over a real in-memory database. */
@OptIn(ExperimentalCoroutinesApi::class)
class BooksTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private val day = 86_400_000L

    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun close() { Dispatchers.resetMain(); db.close() }

    /**
     * A sale on credit as a balanced pair: receivable debited for the named customer and sales
     * credited by the same amount, both at the given time.
     */
    private suspend fun customerOwes(name: String, amount: Long, at: Long) = repo.post(
        LedgerEntry(entryId = 0, account = Accounts.RECEIVABLE, debit = amount, partyType = "CUSTOMER", partyName = name, at = at),
        LedgerEntry(entryId = 0, account = Accounts.SALES, credit = amount, at = at),
    )

    @Test fun ledgerShowsEachPartyAndItsLines() = runBlocking {
        customerOwes("علی", 5_000, 1_000)
        repo.post(
            LedgerEntry(entryId = 0, account = Accounts.WALLET, debit = 2_000, at = 2_000),
            LedgerEntry(entryId = 0, account = Accounts.RECEIVABLE, credit = 2_000, partyType = "CUSTOMER", partyName = "علی", at = 2_000),
        )
        val vm = LedgerViewModel(repo)
        withTimeout(10_000) {
            val ali = vm.balances.first { it.isNotEmpty() }.single()
            // Worked case: 5000 owed, then 2000 received, gives debit 5000, credit 2000 and net
            // 3000 on the one party row.
            assertEquals(listOf(5_000L, 2_000L, 3_000L), listOf(ali.debit, ali.credit, ali.net))
            // The two posts make four lines. Only the two receivable lines carry the party name;
            // the sales and wallet lines have none.
            assertEquals(2, vm.entries.first { it.size == 4 }.count { it.partyName == "علی" })
        }
    }

    @Test fun auditListsWhatWasDone() = runBlocking {
        repo.addDesign(DesignItem(title = "پیراهنِ مردانه"))
        val vm = AuditViewModel(repo)
        // single() holds only if adding one design writes exactly one audit record.
        val r = withTimeout(10_000) { vm.records.first { it.isNotEmpty() } }.single()
        assertEquals("طرحِ تازه" to "پیراهنِ مردانه", r.action to r.detail)
    }

    @Test fun homeSumsTheMoney() = runBlocking {
        repo.post(
            LedgerEntry(entryId = 0, account = Accounts.WALLET, debit = 7_000),
            LedgerEntry(entryId = 0, account = Accounts.EQUITY, credit = 7_000),
        )
        // Waits past any summary emitted before the posting is seen, when the wallet still reads
        // zero.
        val s = withTimeout(10_000) { HomeViewModel(repo).summary.first { it.wallet != 0L } }
        assertEquals(7_000, s.wallet)
    }

    /**
     * Builds ActionAlerts with owner access and one-value flows for the last backup time and the
     * clock, takes its first ui state and keeps only the alert ids.
     */
    private suspend fun alertIds(now: Long, lastBackup: Long) =
        withTimeout(10_000) { ActionAlerts(repo, { Access.OWNER }, flowOf(lastBackup), flowOf(now)).ui.first() }.alerts.map { it.id }

    @Test fun anOldDebtIsChasedAndAFreshOneIsNot() = runBlocking {
        val now = 1_750_000_000_000L
        // A one-day-old debt and a backup made a day ago raise neither the follow-up alert nor any
        // backup alert.
        customerOwes("کریم", 4_000, now - day)
        val fresh = alertIds(now, now - day)
        assertFalse("debt_follow_up" in fresh)
        assertFalse(fresh.any { it.startsWith("backup") })
        // A 40-day-old debt brings in the follow-up alert. Passing 0 as the last backup time gives
        // backup_never.
        customerOwes("رحیم", 9_000, now - 40 * day)
        val later = alertIds(now, 0)
        assertTrue("debt_follow_up" in later)
        assertTrue("backup_never" in later)
        val plan = withTimeout(10_000) { debtPlanFlow(repo, flowOf(now)).first() }
        // Only the 40-day debtor is on today's plan. The one-day debt still waits.
        assertEquals(listOf("رحیم"), plan.today.map { it.debtor.name })
    }
}
