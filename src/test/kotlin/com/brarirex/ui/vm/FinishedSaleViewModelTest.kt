/*
 * Takes the finished-goods view model through opening stock, a sale, a label scan, a shelf recount
 * and a return over an in-memory database, then checks that the ledger balances account by
 * account. Between writes, each test waits for busy to fall back to false so the next action does
 * not start while one is still running. A second test checks that a credit return on a sale with
 * no buyer is refused.
 */
package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.StockLabel
import com.brarirex.data.entities.Accounts
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FinishedSaleViewModelTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)
    /**
     * Built with the test instance, so each test gets its own view model on its own database.
     */
    private val vm = FinishedSaleViewModel(repo)

    @After fun close() = db.close()

    private suspend fun ledger() = db.ledgerDao().observeAll().first()

    /** Opening stock, a cash sale, a shelf count short by one, a scanned label, then a return to the wallet. */
    @Test fun shelfSellCountScanAndReturn() = runBlocking {
        vm.addOpening("پیراهن", "۴۰", 5, 300, "شمارشِ اول")
        val row = vm.items.await { it.isNotEmpty() }.single()
        // The opening item, given no folder, is listed under the default folder.
        assertEquals(listOf("بی‌پوشه"), vm.folders.await { it.isNotEmpty() }.map { it.name })
        vm.busy.state.await { !it }

        // Two of the five are sold at 500 each with 1000 paid, which leaves 3 on the shelf.
        vm.sell(row, 2, 500, "", 1000, 0, 0)
        val sale = vm.recentSales.await { it.isNotEmpty() }.single()
        assertEquals(3, vm.items.await { it.single().qty == 3 }.single().qty)
        vm.busy.state.await { !it }

        vm.scanCode(StockLabel.encode(row.id))
        assertEquals(StockScan.Found(vm.items.value.single()), vm.scan.await { it != null })
        // Text that is not a stock label gives NotStock rather than a null scan.
        vm.scanCode("سلام")
        assertEquals(StockScan.NotStock, vm.scan.value)

        // Counting 2 where 3 are recorded writes one off.
        vm.recount(vm.items.value.single(), 2, "گم شد")
        vm.items.await { it.single().qty == 2 }
        vm.busy.state.await { !it }

        // Returning one unit to the wallet refunds its 500 and brings the count back to 3.
        vm.returnSale(sale, 1, true, "WALLET")
        vm.items.await { it.single().qty == 3 }
        val l = ledger()
        assertBalanced(l)
        // Worked figures: the wallet holds 1000 in minus the 500 refund. The expense is the one
        // unit lost in the count, at its cost of 300. Finished stock is the 3 units left at 300
        // each.
        assertEquals(1000L - 500, l.net(Accounts.WALLET))
        assertEquals(300L, l.net(Accounts.EXPENSE))
        assertEquals(3L * 300, l.net(Accounts.FINISHED))
        assertEquals(1, vm.recentSales.await { it.single().returnedQty == 1 }.single().returnedQty)
        assertTrue(vm.ui.value.message == null)
    }

    @Test fun aReturnToCreditNeedsABuyer() = runBlocking {
        vm.addOpening("دامن", "", 2, 100, "")
        val row = vm.items.await { it.isNotEmpty() }.single()
        vm.busy.state.await { !it }
        vm.sell(row, 1, 250, "", 250, 0, 0)
        val sale = vm.recentSales.await { it.isNotEmpty() }.single()
        vm.busy.state.await { !it }
        vm.returnSale(sale, 1, false, "WALLET")
        // The sale was made with an empty buyer name, so a return to credit is refused with a
        // message instead of being posted.
        assertEquals("این فروش خریدار ندارد؛ برگشت را نقد ثبت کنید.", vm.ui.await { it.message != null }.message)
    }
}
