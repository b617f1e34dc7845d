/*
 * Checks the customer list and a customer's instalments through CustomersViewModel and
 * CustomerDetailViewModel over an in-memory database. Sales and money movements go straight
 * through Repo, and the view models have to reflect them. Each step awaits a flow until it shows
 * the previous write before asserting on it.
 */
package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.SaleLine
import com.brarirex.data.repo.addCustomer
import com.brarirex.data.repo.addOpeningFinished
import com.brarirex.data.repo.moveMoney
import com.brarirex.data.repo.observeCustomers
import com.brarirex.data.repo.sellFinished
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CustomersViewModelTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)

    @After fun close() = db.close()

    /** A new customer is listed with what they owe; the same name in another letter form is refused. */
    @Test fun addAndList() = runBlocking {
        val vm = CustomersViewModel(repo)
        // The phone is passed with spaces around it, and the listed row holds it trimmed.
        vm.addCustomer("علی", " 0700123456 ", "")
        val row = vm.rows.await { it.isNotEmpty() }.single()
        assertEquals("0700123456", row.customer.phone)
        // Called on Repo inside its own runBlocking, because assertThrows takes a plain lambda and
        // addCustomer suspends.
        assertThrows(RequestRefused::class.java) { runBlocking { repo.addCustomer("علي", "", "") } }
        // A payment of 250 to the customer shows on their row as a balance of 250.
        repo.moveMoney("CUSTOMER", "علی", 250, isPayment = true, source = "WALLET", note = "")
        assertEquals(250L, vm.rows.await { it.single().balance != 0L }.single().balance)
    }

    /** Of 1000 owed in two instalments (600 late, 400 later), a payment of 700 clears the first. */
    @Test fun instalmentsFollowTheDebt() = runBlocking {
        repo.addOpeningFinished("چپن", "", 1, 400, "")
        // One piece of opening stock is sold for 1000 to a buyer not yet on file. This leaves 1000
        // owed, as the totals checked at the end confirm.
        repo.sellFinished("زهرا", listOf(SaleLine(repo.observeFinishedStock().first().single().id, 1, 1000)), 0, 0)
        val id = repo.observeCustomers().first().single().id
        val vm = CustomerDetailViewModel(repo, id)
        // Waits for the customer to load before adding instalments against them.
        vm.summary.await { it.customer != null }
        vm.addInstallment(600, nowMillis() - 86_400_000L, "")
        vm.installments.await { it.size == 1 }
        vm.addInstallment(400, nowMillis() + 86_400_000L, "")
        // The first instalment fell due a day ago, so it is overdue.
        assertTrue(vm.installments.await { it.size == 2 }.first().overdue())
        repo.moveMoney("CUSTOMER", "زهرا", 700, isPayment = false, source = "WALLET", note = "")
        // The 700 received fills instalments in order. 600 clears the first, and the other 100
        // goes to the second, leaving 400 − 100 = 300.
        val rows = vm.installments.await { it.first().remaining == 0L }
        assertEquals(300L, rows.last().remaining)
        val s = vm.summary.value
        assertEquals(listOf(1000L, 700L, 300L), listOf(s.totalDue, s.totalPaid, s.balance))
    }
}
