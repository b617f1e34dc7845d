/*
 * Drives the production form end to end over an in-memory database. Each test stocks one material,
 * fills a ProductionViewModel through its setters, completes production, then reads orders, stock,
 * stock movements and ledger balances back through the repo. Results arrive asynchronously, so
 * every check first waits on the view model's ui or pricing flow under a timeout before reading
 * the repo. The last test needs no database and checks the unit-cost and price-advice arithmetic
 * directly.
 */
package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.PriceAdvisor
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.repo.addCustomer
import com.brarirex.data.repo.assignTailor
import com.brarirex.data.repo.createOrder
import com.brarirex.data.repo.recordCutting
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.uuid.Uuid

/** Puts [amount] of a material at [avgPrice] into the stock. */
internal suspend fun stock(db: Db, name: String, unit: String, amount: Double, avgPrice: Double) =
    db.materialDao().insertMaterial(MaterialStock(name = name, unit = unit, amount = amount, avgPrice = avgPrice, updatedAt = 0))

class ProductionTest : VmTest() {
    // Stocks 50 units at an average price of 100 and asks for 10 pieces, so the per-piece amount
    // decides the draw: 1.5 takes 15 units and leaves 35, while 6 would take 60 and exceed the
    // stock.
    private suspend fun form(perPiece: String): ProductionViewModel {
        stock(db, "کتان", "متر", 50.0, 100.0)
        val vm = ProductionViewModel(repo, flowOf(0L)).kept()
        vm.setTitle("پیراهن"); vm.setQty("10")
        // The material list fills asynchronously, so the pick waits for its first non-empty value;
        // single() relies on exactly one stocked material.
        vm.onStockPicked(vm.materials.first { it.isNotEmpty() }.single())
        vm.setAmount(perPiece)
        return vm
    }

    @Test fun anOrderStartedDrawsItsMaterialsFromStock() = runBlocking {
        val vm = form("1.5")
        vm.addWork("اتو", 20)
        withTimeout(5_000) { vm.ui.first { it.workItems.isNotEmpty() } }
        vm.completeProduction()
        val made = withTimeout(5_000) { vm.ui.first { it.lastOrder != null } }
        val order = repo.observeAllOrders().first().single()
        assertEquals(order.id.toString(), made.lastOrder)
        // Fabric 1500 is 15 units at 100; work cost 200 is the work item's 20 per piece over 10
        // pieces.
        assertEquals(listOf("NEW", "پیراهن", "1500", "200"), listOf(order.status, order.designTitle, "${order.fabricPrice}", "${order.workCost}"))
        assertEquals(35.0, repo.observeMaterialStock().first().single().amount, 0.0)
        assertEquals(-15.0, repo.observeStockMovementsSince(0).first().single().delta, 0.0)
        // Work in progress holds fabric plus work, 1500 + 200, while the materials account loses
        // only the 1500 of fabric.
        assertEquals(1700L, db.ledgerDao().balanceOf(Accounts.WIP).first())
        assertEquals(-1500L, db.ledgerDao().balanceOf(Accounts.MATERIALS).first())
    }

    @Test fun drawingMoreThanTheStockHoldsIsRefused() = runBlocking {
        val vm = form("6")
        vm.completeProduction()
        // Waits for a message with busy cleared, so the refusal is settled before stock and orders
        // are read.
        val s = withTimeout(5_000) { vm.ui.first { it.message != null && !it.busy } }
        assertTrue(s.isError)
        assertEquals(50.0, repo.observeMaterialStock().first().single().amount, 0.0)
        assertEquals(emptyList<Order>(), repo.observeAllOrders().first())
        // An empty quantity is turned away before any asynchronous work, which is why the message
        // is read from ui.value without waiting.
        vm.setQty("")
        vm.completeProduction()
        assertEquals("تعدادِ تولید را بنویسید.", vm.ui.value.message)
    }

    @Test fun anOrderDueTwoDaysAgoIsOverdueOnTheWorkshopLoad() = runBlocking {
        val vm = form("1")
        // A negative due-day count puts the due date in the past, so all 10 pieces count as
        // overdue.
        vm.setDueDays("-۲")
        vm.completeProduction()
        withTimeout(5_000) { vm.ui.first { it.lastOrder != null } }
        assertEquals(10, withTimeout(5_000) { WorkshopLoadViewModel(repo).kept().ui.first { it.overduePieces > 0 } }.overduePieces)
    }

    @Test fun anOrderForARegisteredCustomerCarriesTheirPhone() = runBlocking {
        repo.addCustomer("Omar Khan", "0700123456", "")
        val vm = form("1")
        // The name differs from the registered one by an inner and a trailing space, yet it still
        // finds that customer.
        vm.setCustomer("Omar  Khan ")
        vm.completeProduction()
        withTimeout(5_000) { vm.ui.first { it.lastOrder != null } }
        assertEquals("0700123456", repo.observeAllOrders().first().single().customerPhone)
    }

    @Test fun theNextOrderOfADesignIsHandedOutAtItsUsualSewingWage() = runBlocking {
        // An earlier order of the same design, sewn at 40 per piece, gives the design its usual
        // wage.
        val earlier = repo.createOrder(Order(orderCode = "", customerName = "", designTitle = "پیراهن", qty = 2), emptyList(), emptyList())
        repo.recordCutting(earlier.id, "رحیم", 2, "", "")
        repo.assignTailor(earlier, "[1] کریم", 2, 40)
        val vm = form("1")
        // Production waits until pricing knows the design's wage of 40, so the new order can carry
        // it.
        withTimeout(5_000) { vm.pricing.first { it.wageOf("پیراهن") == 40L } }
        vm.completeProduction()
        repo.recordCutting(Uuid.parse(withTimeout(5_000) { vm.ui.first { it.lastOrder != null } }.lastOrder!!), "رحیم", 10, "", "")
        val sewing = SewingViewModel(repo).kept()
        withTimeout(5_000) { sewing.handouts.first { it.isNotEmpty() } }
        sewing.assignTailor("ORD-2", SewingViewModel.ROLE, "[1] کریم", locked = false)
        // Both the earlier order and the new one are in progress; the new order's assignment takes
        // the design's usual 40.
        assertEquals(40L, withTimeout(5_000) { sewing.inProgress.first { it.size == 2 } }.single { it.orderCode == "ORD-2" }.unitWage)
    }

    @Test fun unitCostAndAdviceWhenTheUsualPriceIsBelowCost() {
        val ui = ProductionUi(
            qty = "3", lines = listOf(ConsumeLine("کتان", "متر", 2.0, perPiece = true, avgPrice = 50.0)),
            workItems = listOf(WorkLine("اتو", 30), WorkLine("دکمه", 0)),
        )
        // 130 is 2.0 units per piece at 50, giving 100, plus the work items of 30 and 0.
        assertEquals(130L, ui.estimatedUnitCost())
        val now = 1_750_000_000_000L
        val orders = listOf(Order(orderCode = "A", customerName = "", designTitle = "پیراهن", qty = 2, agreedPrice = 200, createdAt = now - 1_000))
        val sewn = listOf(SewingAssignment(orderCode = "A", tailorLabel = "[1] رحیم", qty = 2, unitWage = 40))
        val advice = pricing(orders, sewn, PriceAdvisor.Book(emptyList(), 20, now)).advise("پیراهن", ui.estimatedUnitCost())
        assertEquals(100L, advice.usualPrice)
        // The usual price of 100 lies under the 130 unit cost, so the advice flags it.
        assertTrue(advice.usualBelowCost)
        assertEquals(204L, advice.suggested)
    }
}
