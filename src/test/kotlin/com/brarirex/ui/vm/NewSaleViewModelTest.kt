/*
 * Builds a sale in NewSaleViewModel line by line: stock is picked, quantity and price are set, and
 * then the buyer and the cash handed over. The test checks the prepayment held and the credit that
 * results before submitting, then checks the ledger and the stock. A second test shows that a sale
 * on credit with no buyer named is refused and leaves the stock untouched.
 */
package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.entities.Accounts
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.addOpeningFinished
import com.brarirex.data.repo.moveMoney
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class NewSaleViewModelTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)
    private val vm = NewSaleViewModel(repo)

    @After fun close() = db.close()

    /** 1000 sold: 300 from the buyer's prepayment, 500 cash, 200 on credit; the buyer then owes 200. */
    @Test fun prepayCashAndCreditSplit() = runBlocking {
        // 300 received from the buyer before the sale, later held as a prepayment.
        repo.moveMoney("CUSTOMER", "احمد", 300, isPayment = false, source = "WALLET", note = "بیعانه")
        repo.addOpeningFinished("کرتی", "M", 4, 200, "")
        vm.addStock(vm.stock.await { it.isNotEmpty() }.single())
        val key = vm.ui.await { it.lines.isNotEmpty() }.lines.single().key
        vm.setQty(key, "2")
        vm.setPrice(key, "500")
        vm.setCustomer("احمد")
        // Once the buyer is named, their 300 prepayment is held against the sale.
        assertEquals(300L, vm.ui.await { it.prepay == 300L }.held)
        vm.setTendered("500")
        // 2 × 500 = 1000, less 300 held and 500 tendered, leaves 200 on credit.
        assertEquals(200L, vm.ui.await { it.tendered == "500" }.credit)
        vm.submit()
        assertEquals("فاکتور ثبت شد.", vm.ui.await { it.message != null }.message)

        val l = db.ledgerDao().observeAll().first()
        assertBalanced(l)
        // The wallet holds the 300 prepayment plus the 500 cash. Sales are credited 1000, and the
        // cost of goods is 2 × 200 = 400.
        assertEquals(300L + 500, l.net(Accounts.WALLET))
        assertEquals(-1000L, l.net(Accounts.SALES))
        assertEquals(400L, l.net(Accounts.COGS))
        assertEquals(200L, repo.observeCustomerAccounts().first()["احمد"]!!.owed)
        assertEquals(2, vm.stock.await { it.single().qty == 2 }.single().qty)
    }

    @Test fun creditWithoutABuyerIsRefused() = runBlocking {
        repo.addOpeningFinished("کرتی", "", 1, 200, "")
        vm.addStock(vm.stock.await { it.isNotEmpty() }.single())
        vm.setPrice(vm.ui.await { it.lines.isNotEmpty() }.lines.single().key, "900")
        // A price of 900 with 400 tendered and no buyer set leaves 500 that could only be credit.
        vm.setTendered("400")
        vm.submit()
        assertEquals("برای نسیه یا بیعانه نامِ خریدار لازم است.", vm.ui.await { it.message != null }.message)
        // The refused sale leaves the one unit in stock.
        assertEquals(1, repo.observeFinishedStock().first().single().qty)
    }
}
