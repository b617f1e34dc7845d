package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.EntryGuard
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.moveMoney
import com.brarirex.data.repo.observePartyBalances
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MoneyMoveViewModelTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)
    private val vm = MoneyMoveViewModel(repo)

    @After fun close() = db.close()

    /** After usual payments of 100, paying 5000 warns of an extra zero, of the wallet and of overpaying. */
    @Test fun anUnusualPaymentIsWarnedOf() = runBlocking {
        repo.moveMoney("OTHER", "سرمایه", 2000, isPayment = false, source = "WALLET", note = "")
        repeat(2) { repo.moveMoney("SUPPLIER", "رحیم", 100, isPayment = true, source = "WALLET", note = "") }
        vm.ui.await { u -> u.walletAfn == 1800L && u.payees.any { it.name == "رحیم" } }
        val kinds = vm.checkPayment("SUPPLIER", "رحیم", 5000).map { it.kind }
        assertEquals(listOf(EntryGuard.Kind.AMOUNT_UNUSUAL, EntryGuard.Kind.OVER_BALANCE, EntryGuard.Kind.OVERPAY), kinds)
        assertEquals(emptyList<EntryGuard.Warning>(), vm.guard("SUPPLIER", "رحیم", 5000, isPayment = false))
    }

    /** A payment to «دیگر» is an expense: no debt shown for the payee, in the form or the ledger; a repeat is still warned of. */
    @Test fun anOtherPaymentIsNoDebt() = runBlocking {
        repeat(2) { repo.moveMoney("OTHER", "برق", 300, isPayment = true, source = "WALLET", note = "") }
        assertEquals(0L, vm.ui.await { it.walletAfn == -600L }.payees.single { it.name == "برق" }.balance)
        assertTrue(repo.observePartyBalances().first().none { it.name == "برق" })
        assertTrue(EntryGuard.Kind.DUPLICATE in vm.checkPayment("OTHER", "برق", 300).map { it.kind })
    }

    /** Receiving from a customer lowers what they owe; the form hears it was done. */
    @Test fun aReceiptIsRecorded() = runBlocking {
        vm.submit("CUSTOMER", "کریم", 700, false, "BANK", "")
        assertEquals(true, vm.ui.await { it.message != null }.done)
        assertEquals(700L, vm.ui.await { it.bankAfn == 700L }.payees.single { it.name == "کریم" }.balance)
    }
}
