/*
 * Checks the financial reports. One test posts a small book through the repo and reads the
 * ReportsViewModel flows. The other feeds hand-made account balances straight to incomeStatementOf
 * and balanceSheetOf. Balances are debit minus credit, and credit-side classes are turned positive
 * for display. Unlike VmTest subclasses, this class owns its database and only swaps the main
 * dispatcher around each test.
 */
package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.dao.AccountBalance
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Before
import org.junit.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalCoroutinesApi::class)
class ReportsTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)

    /**
     * An unconfined main dispatcher runs viewModelScope work at once, so the flows read below fill
     * without a running UI loop.
     */
    @Before fun main() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun close() { Dispatchers.resetMain(); db.close() }

    /**
     * Builds one side of a ledger line; the other amount stays zero, and the party fields stay
     * empty unless given.
     */
    private fun line(account: String, debit: Long = 0, credit: Long = 0, party: String = "", type: String = "") =
        LedgerEntry(entryId = 0, account = account, debit = debit, credit = credit, partyType = type, partyName = party)

    /** Capital in, materials on credit, a credit sale with its cost, and the rent paid. */
    internal suspend fun postSmallBook(repo: Repo) {
        // Each post is two lines whose debit equals the credit; the five debits total 21000, the
        // trial balance's debit total.
        repo.post(line(Accounts.WALLET, debit = 10_000), line(Accounts.EQUITY, credit = 10_000))
        repo.post(line(Accounts.MATERIALS, debit = 3_000), line(Accounts.PAYABLE, credit = 3_000, party = "حمید", type = "SUPPLIER"))
        repo.post(line(Accounts.RECEIVABLE, debit = 5_000, party = "علی", type = "CUSTOMER"), line(Accounts.SALES, credit = 5_000))
        repo.post(line(Accounts.COGS, debit = 2_000), line(Accounts.MATERIALS, credit = 2_000))
        repo.post(line(Accounts.EXPENSE, debit = 1_000), line(Accounts.WALLET, credit = 1_000))
    }

    @Test fun incomeStatementBalanceSheetAndTrialBalanceAgree() = runBlocking {
        postSmallBook(repo)
        val vm = ReportsViewModel(repo)
        vm.setRange(ReportRange.ALL)
        withTimeout(10_000) {
            val income = vm.income.first { it.totalRevenue > 0 }
            val sheet = vm.balanceSheet.first { it.totalAssets > 0 }
            val trial = vm.trial.first { it.rows.isNotEmpty() }
            // Revenue 5000 less cost 2000 is gross 3000; less rent 1000 it is net 2000, a 40
            // percent margin on revenue.
            assertEquals(listOf(5_000L, 2_000L, 3_000L, 1_000L, 2_000L, 40),
                listOf(income.totalRevenue, income.cogs, income.grossProfit, income.totalExpense, income.netProfit, income.marginPercent.toLong()))
            // Assets are wallet 10000 − 1000 = 9000, materials 3000 − 2000 = 1000 and receivable
            // 5000; they match payable 3000, capital 10000 and profit 2000.
            assertEquals(15_000, sheet.totalAssets)
            assertEquals(income.netProfit, sheet.profit)
            assertTrue(sheet.balanced)
            assertEquals(21_000, trial.debitTotal)
            assertTrue(trial.balanced)
            // The sales account has a credit balance but is shown as a positive 5000.
            assertEquals(5_000, trial.rows.single { it.account == Accounts.SALES }.amount)
            // The cash card: the capital came into the wallet, the rent went out of it.
            assertEquals(10_000L to 1_000L, vm.cash.first { it.first > 0 })
        }
    }

    /**
     * Each balance is given as debit, credit, then debit minus credit, so the credit-side classes
     * come in negative and must be read back positive.
     */
    @Test fun eachClassReadsInItsOwnSign() {
        val rows = listOf(
            AccountBalance(Accounts.BANK, 700, 200, 500), AccountBalance(Accounts.PAYABLE, 100, 400, -300),
            AccountBalance(Accounts.EQUITY, 0, 150, -150), AccountBalance(Accounts.SALES, 50, 1_050, -1_000),
            AccountBalance(Accounts.COGS, 600, 0, 600), AccountBalance(Accounts.WAGES, 350, 0, 350),
        )
        val income = incomeStatementOf(rows)
        assertEquals(1_000, income.revenues.single().amount)
        assertEquals(600, income.cogs)
        assertEquals(listOf(Accounts.WAGES), income.expenses.map { it.account })
        // Net profit is 1000 sales − 600 cost − 350 wages = 50.
        assertEquals(50, income.netProfit)
        val sheet = balanceSheetOf(rows)
        // Assets of 500 equal liabilities 300 plus equity 150 plus profit 50.
        assertEquals(listOf(500L, 300L, 150L, 50L), listOf(sheet.totalAssets, sheet.totalLiabilities, sheet.equity.single().amount, sheet.profit))
        assertTrue(sheet.balanced)
        // A loss shows as a negative net profit and lowers equity.
        assertEquals(-150, incomeStatementOf(rows.dropLast(1) + AccountBalance(Accounts.WAGES, 550, 0, 550)).netProfit)
    }
}
