package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.FinancialHealth
import com.brarirex.data.entities.Accounts
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.SaleLine
import com.brarirex.data.repo.addRecurring
import com.brarirex.data.repo.addOpeningFinished
import com.brarirex.data.repo.moveMoney
import com.brarirex.data.repo.sellFinished
import com.brarirex.ui.components.financialStatusText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FinanceRecurringTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)

    @After fun close() = db.close()

    /** Cash, debts, stock value and sales after a cash sale and money taken from a supplier. */
    @Test fun financeStatus() = runBlocking {
        repo.addOpeningFinished("واسکت", "", 2, 300, "")
        repo.sellFinished("", listOf(SaleLine(repo.observeFinishedStock().first().single().id, 1, 800)), 800, 0)
        repo.moveMoney("SUPPLIER", "رحیم", 1000, isPayment = false, source = "WALLET", note = "")
        val s = FinanceViewModel(repo).health.await { it != null }!!
        assertEquals(listOf(1800L, 1000L, 300L, 800L), listOf(s.cash, s.payables, s.stockValue, s.sales30))
        assertEquals(FinancialHealth.Level.GOOD, s.level)
        assertTrue(financialStatusText(s, "خیاطیِ نمونه", "۱۴۰۴/۰۱/۰۱").startsWith("وضعیتِ مالیِ خیاطیِ نمونه"))
    }

    /** A monthly rent is due until this month's share is paid, and is paid only once a month. */
    @Test fun recurringRent() = runBlocking {
        // Added through the Repo: the view model's add clears the message when it returns, which could land after the payment's.
        repo.addRecurring("کرایه", 5000)
        val vm = RecurringViewModel(repo)
        val row = vm.rows.await { it.isNotEmpty() }.single()
        assertTrue(row.due)
        vm.pay(row.expense, "WALLET")
        vm.rows.await { !it.single().due }
        vm.message.await { it != null }
        vm.pay(row.expense, "WALLET")
        assertEquals("«کرایه» برای این ماه ثبت شده است.", vm.message.await { it?.contains("برای این ماه") == true })
        val l = db.ledgerDao().observeAll().first()
        assertEquals(listOf(5000L, -5000L), listOf(l.net(Accounts.EXPENSE), l.net(Accounts.WALLET)))
    }
}
