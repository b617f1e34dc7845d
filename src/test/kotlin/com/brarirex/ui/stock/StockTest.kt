/*
 * Exercises material stock through its view models over one in-memory Db, checking both the state
 * they emit and the ledger balances that Repo posts. JUnit builds a new instance per test, so each
 * test gets its own database, closed afterwards. Most tests start from cloth(), which buys 10 m of
 * fabric at 100 on credit, worth 1,000. View models update asynchronously, so results are read by
 * waiting for the first flow emission that meets a condition.
 */
package com.brarirex.ui.stock

import com.brarirex.data.Db
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.PurchaseItem
import com.brarirex.data.repo.CORRECTION
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.purchase
import com.brarirex.ui.vm.ProcurementViewModel
import com.brarirex.ui.vm.PurchasePlanViewModel
import com.brarirex.ui.vm.PurchaseReturnViewModel
import com.brarirex.ui.vm.WarehouseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Material stock, purchases, the purchase plan and returns, through their view models. */
class StockTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)

    @After
    fun close() = db.close()

    /**
     * Returns the first emission matching cond, or throws a timeout after 5 s.
     */
    private suspend fun <T> Flow<T>.await(cond: (T) -> Boolean): T = withTimeout(5_000) { first(cond) }

    /**
     * total is qty × price truncated to a whole number, for example 10.0 × 100 = 1,000.
     */
    private fun line(name: String, unit: String, qty: Double, price: Long, perPack: Int = 0) =
        PurchaseItem(invoiceId = "", name = name, unit = unit, qty = qty, unitPrice = price, total = (qty * price).toLong(), perPack = perPack)

    private suspend fun cloth(): WarehouseViewModel {
        repo.purchase("احمد", "", "CREDIT", listOf(line("پارچه", "متر", 10.0, 100)))
        return WarehouseViewModel(repo)
    }

    @Test
    fun aReceiptAveragesThePrice() = runBlocking {
        val vm = cloth()
        vm.receive(vm.items.await { it.isNotEmpty() }.single(), 10.0, 200)
        // 10 m at 100 and 10 m at 200 average to (1,000 + 2,000) / 20 = 150.
        assertEquals(150.0, vm.items.await { it.single().amount == 20.0 }.single().avgPrice, 1e-9)
    }

    @Test
    fun anIssueBeyondStockIsRefusedOneWithinIsDrawn() = runBlocking {
        val vm = cloth()
        val m = vm.items.await { it.isNotEmpty() }.single()
        // 11 m is more than the 10 m held, so the issue is refused with a message naming what is
        // in stock.
        vm.issue(m, 11.0, "")
        assertEquals("بیشتر از موجودی است؛ در انبار ۱۰ متر هست.", vm.message.await { it != null })
        vm.issue(m, 4.0, "دوخت")
        assertEquals(6.0, vm.items.await { it.single().amount != 10.0 }.single().amount, 1e-9)
        assertNull(vm.message.await { it == null })
        // The 4 m drawn are expensed at the average price: 4 × 100 = 400.
        assertEquals(400L, repo.db.ledgerDao().balanceOf(Accounts.EXPENSE).first())
    }

    @Test
    fun aCountLeavesACorrectionMovement() = runBlocking {
        val vm = cloth()
        // Counting 8 m against the 10 m held records a correction of -2.
        vm.count(vm.items.await { it.isNotEmpty() }.single(), 8.0)
        val moves = vm.movements.await { it.size == 2 }
        // The correction comes first in the movement list, ahead of the purchase.
        assertEquals(-2.0, moves.first().delta, 1e-9)
        assertEquals(CORRECTION, moves.first().reason)
        // Materials drop by 2 × 100, from 1,000 to 800.
        assertEquals(800L, repo.db.ledgerDao().balanceOf(Accounts.MATERIALS).first())
    }

    @Test
    fun aPurchaseFillsTheStockAndItsPostingsBalance() = runBlocking {
        val vm = ProcurementViewModel(repo)
        // Two packs at 120 each, with 12 pieces in a pack.
        vm.nameChanged("دکمه"); vm.unitChanged("بسته"); vm.qtyChanged("2"); vm.unitPriceChanged("120"); vm.perPackChanged("12")
        vm.addClicked()
        vm.nameChanged("نخ"); vm.qtyChanged("0"); vm.unitPriceChanged("30")
        vm.addClicked()
        // A quantity of 0 is refused and leaves the form in an error state.
        assertTrue(vm.ui.value.isError)
        vm.qtyChanged("5"); vm.unitChanged("حلقه"); vm.addClicked()
        // Submitting before a supplier is named fails with a message.
        vm.submit()
        assertEquals("نام فروشنده را بنویسید.", vm.ui.await { !it.busy && it.message != null }.message)
        vm.setSupplier("کریم"); vm.setPaymentSource("WALLET")
        vm.submit()
        assertTrue(vm.ui.await { it.lines.isEmpty() }.message!!.startsWith("خرید P-1"))
        val stock = repo.observeMaterialStock().first().associateBy { it.name }
        // Packs are stored as pieces: 2 × 12 = 24 units, at 240 / 24 = 10 each.
        assertEquals(24.0, stock.getValue("دکمه").amount, 1e-9)
        assertEquals("عدد", stock.getValue("دکمه").unit)
        assertEquals(10.0, stock.getValue("دکمه").avgPrice, 1e-9)
        assertEquals(5.0, stock.getValue("نخ").amount, 1e-9)
        val ledger = repo.db.ledgerDao().observeAll().first()
        // Every ledger entry, grouped by entryId, has equal debits and credits.
        ledger.groupBy { it.entryId }.values.forEach { e -> assertEquals(e.sumOf { it.debit }, e.sumOf { it.credit }) }
        // 240 for the buttons plus 5 × 30 = 150 for the thread makes 390, paid from the wallet,
        // which falls to -390, so nothing is owed to the supplier.
        assertEquals(390L, repo.db.ledgerDao().balanceOf(Accounts.MATERIALS).first())
        assertEquals(-390L, repo.observeWalletBalance().first())
        assertEquals(0L, repo.db.ledgerDao().balanceOf(Accounts.PAYABLE).first())
        assertEquals(listOf("کریم"), vm.suppliers.await { it.isNotEmpty() })
    }

    @Test
    fun anAlertLevelAboveTheStockPutsItInThePlan() = runBlocking {
        val vm = cloth()
        // An alert level of 12, above the 10 m held, puts the fabric in the purchase plan.
        vm.setAlert(vm.items.await { it.isNotEmpty() }.single(), 12.0)
        val row = PurchasePlanViewModel(repo).ui.await { it.needed.isNotEmpty() }.needed.single()
        assertEquals("پارچه", row.name)
        assertEquals(14.0, row.toBuy, 1e-9)
        // The plan suggests 14 m, costed at the average price: 14 × 100 = 1,400.
        assertEquals(1_400L, row.estimatedCost)
    }

    @Test
    fun aReturnTakesStockBackAndLowersTheDebt() = runBlocking {
        cloth()
        val vm = PurchaseReturnViewModel(repo)
        vm.submit("احمد", "پارچه", "متر", 20.0, 2_000, false, "WALLET")
        // Returning 20 m when only 10 m are held fails, so the message pair's first part is false.
        assertEquals(false, vm.message.await { it != null }!!.first)
        vm.submit("احمد", "پارچه", "متر", 4.0, 400, false, "WALLET")
        assertEquals(true to "برگشت ثبت شد.", vm.message.await { it?.first == true })
        assertEquals(6.0, vm.materials.await { it.isNotEmpty() }.single().amount, 1e-9)
        // The return of 4 m worth 400 cuts the 1,000 owed to the supplier to 600, shown as -600 on
        // the payable account, and brings materials down to 600.
        assertEquals(-600L, repo.db.ledgerDao().balanceOf(Accounts.PAYABLE).first())
        assertEquals(600L, repo.db.ledgerDao().balanceOf(Accounts.MATERIALS).first())
    }
}
