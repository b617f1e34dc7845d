/*
 * Each test seeds order S-1 and two tailors through the DAOs. It then moves the order along with
 * repo calls or view-model actions. Before each next step it waits on the view models' StateFlows
 * for the change to show. Tailor labels are a bracketed code followed by a name, matching the
 * codes inserted.
 */
package com.brarirex.ui.vm

import com.brarirex.data.Db
import com.brarirex.data.entities.Inspector
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.Tailor
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.approveQc
import com.brarirex.data.repo.assignTailor
import com.brarirex.data.repo.markSewn
import com.brarirex.data.repo.sendToReview
import com.brarirex.platform.SystemActions
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The sewing, review, delivery and my-work view models over a real database. */
class SewingJobsTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)
    private val karim = "[1] کریم"
    private val nabi = "[2] نبی"

    @After fun close() = db.close()

    /**
     * Waits up to ten seconds for a matching value; a StateFlow hands over its current value
     * first, so an already met condition returns at once.
     */
    private suspend fun <T> StateFlow<T>.await(ok: (T) -> Boolean): T = withTimeout(10_000) { first(ok) }

    private suspend fun order(status: String, qty: Int = 10): Order {
        // Sewing cost is set at 50 per piece, and the agreed price of 3000 is what delivery later
        // charges the customer.
        val o = Order(orderCode = "S-1", customerName = "سارا", customerPhone = "0700123456", designTitle = "پیراهن", qty = qty,
            status = status, sewingCost = 50L * qty, agreedPrice = 3000)
        db.orderDao().insert(o)
        db.peopleDao().insertTailor(Tailor(code = "1", name = "کریم"))
        db.peopleDao().insertTailor(Tailor(code = "2", name = "نبی"))
        return o
    }

    @Test fun handOutToTwoTailorsSewPartAndPassItToReview() = runBlocking {
        order("CUT_DONE")
        val vm = SewingViewModel(repo)
        // All 10 pieces wait to be handed out.
        vm.handouts.await { it.singleOrNull()?.left == 10 }
        vm.assignTailor("S-1", SewingViewModel.ROLE, karim, locked = false)
        val a = vm.inProgress.await { it.size == 1 }.single()
        assertEquals(listOf(karim, "10", "50"), listOf(a.tailorLabel, "${a.qty}", "${a.unitWage}"))
        // Kept at 6: the other 4 come back to the hand-out and go to the second tailor.
        vm.updateAssignment(a, 6, 50)
        vm.handouts.await { it.singleOrNull()?.left == 4 }
        vm.toggleLocked("S-1", SewingViewModel.ROLE)
        vm.handouts.await { it.single().locked }
        // While the hand-out is locked, this assignment adds nobody: one tailor is still in
        // progress.
        vm.assignTailor("S-1", SewingViewModel.ROLE, nabi, locked = true)
        assertEquals(1, vm.inProgress.await { true }.size)
        vm.toggleLocked("S-1", SewingViewModel.ROLE)
        vm.handouts.await { !it.single().locked }
        vm.assignTailor("S-1", SewingViewModel.ROLE, nabi, locked = false)
        vm.handouts.await { it.isEmpty() }
        // Only the first tailor's 6 pieces are marked sewn; the second tailor's 4 stay in
        // progress.
        vm.markSewn(vm.inProgress.await { it.size == 2 }.first { it.tailorLabel == karim }, 6)
        val group = vm.sewnGroups.await { it.isNotEmpty() }.single()
        assertEquals(6, group.readyQty)
        assertEquals(listOf(karim to 6), group.pending.map { it.first.tailorLabel to it.second })
        // The pending wage of 300 is 6 pieces at 50.
        assertEquals(300L, vm.pendingWages.await { it.isNotEmpty() }.single().amount)
        vm.moveGroupToSupervision(group)
        vm.sewnGroups.await { it.isEmpty() }
        assertEquals("REVIEW", repo.observeAllOrders().first().single().status)
        // The order is shared, but the pieces judged are the first tailor's alone: the pass counts for him.
        repo.approveQc(repo.observeAllOrders().first().single(), "[9] ناظر")
        assertEquals(karim, repo.observeAllQc().first().single().tailor)
    }

    @Test fun reviewPassesThePiecesIntoStock() = runBlocking {
        val o = order("CUT_DONE", qty = 2)
        db.peopleDao().insertInspector(Inspector(code = "9", name = "ناظر"))
        repo.assignTailor(o, karim, 2, 50)
        repo.markSewn(db.sewingAssignmentDao().forOrder("S-1").single().id, 2)
        // The order row is read again after the sewing calls instead of reusing the first copy.
        repo.sendToReview(db.orderDao().byId(o.id)!!)
        val vm = ReviewViewModel(repo)
        assertEquals(listOf("[9] ناظر"), vm.inspectors.await { it.isNotEmpty() })
        vm.approve(vm.orders.await { it.isNotEmpty() }.single(), "[9] ناظر")
        vm.orders.await { it.isEmpty() }
        assertEquals("STORED", db.orderDao().byId(o.id)!!.status)
        // Approval moves the 2 sewn pieces into finished stock.
        assertEquals(2, repo.observeFinishedStock().first().single().qty)
        assertEquals("[9] ناظر" to "APPROVED", repo.observeAllQc().first().single().let { it.inspector to it.result })
    }

    @Test fun deliveryQueueNotifiesCallsAndDelivers() = runBlocking {
        val o = order("STORED")
        val said = mutableListOf<String>()
        // Records what would be shared or dialled, so the calls can be checked in order.
        val system = object : SystemActions {
            override fun shareText(title: String, text: String) { said += text }
            override fun dial(phone: String) { said += "tel:$phone" }
        }
        val vm = DeliveryQueueViewModel(repo)
        val row = vm.rows.await { it.isNotEmpty() }.single()
        vm.callCustomer(row.order, row, system)
        vm.notifyCustomer(row.order, row, system, "خیاطیِ نمونه")
        assertEquals("tel:0700123456", said[0])
        assertTrue(said[1].contains("آماده شد") && said[1].endsWith("خیاطیِ نمونه"))
        // Notifying stamps notifiedAt on the row.
        assertNotNull(vm.rows.await { it.single().notifiedAt != null }.single().notifiedAt)
        vm.deliver(o.id)
        vm.rows.await { it.isEmpty() }
        assertEquals("SENT", db.orderDao().byId(o.id)!!.status)
        // The agreed price is now owed by the customer.
        assertEquals(3000L, repo.observeCustomerAccounts().first()["سارا"]?.owed)
    }

    @Test fun myWorkShowsTheLoggedInTailorsOwnWork() = runBlocking {
        val o = order("CUT_DONE")
        repo.assignTailor(o, karim, 6, 50)
        repo.assignTailor(db.orderDao().byId(o.id)!!, nabi, 4, 50)
        repo.markSewn(db.sewingAssignmentDao().forOrder("S-1").first { it.tailorLabel == karim }.id, 2)
        // The login name uses different letter forms from the stored label, yet it resolves to
        // that tailor.
        val ui = MyWorkViewModel(repo, "كريم").ui.await { it.inProgress.isNotEmpty() }
        assertEquals(karim, ui.label)
        // In progress is 4, the 6 handed out less 2 sewn; the 2 sewn at 50 give 100 for the week
        // and 100 unpaid.
        assertEquals(listOf(4L, 2L, 100L, 100L), listOf(ui.inProgressPieces.toLong(), ui.weekPieces.toLong(), ui.weekWage, ui.unpaidWage))
    }
}
