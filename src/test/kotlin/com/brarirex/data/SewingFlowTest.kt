package com.brarirex.data

import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.Order
import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.RequestRefused
import com.brarirex.data.repo.approveQc
import com.brarirex.data.repo.assignTailor
import com.brarirex.data.repo.markSewn
import com.brarirex.data.repo.observeOrderPieces
import com.brarirex.data.repo.OrderPieces
import com.brarirex.data.repo.rejectQc
import com.brarirex.data.repo.sendToReview
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The store-first model of data/PartialFlow through the Repo: parts of an order sewn, sent, judged and stored. */
class SewingFlowTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)
    private val tailor = "[1] کریم"

    @After fun close() = db.close()

    /** A cut order of 4 whose material (400) already sits in work in progress. */
    private suspend fun cutOrder(): Order {
        val o = Order(orderCode = "P-1", customerName = "سارا", designTitle = "پیراهن", size = "M", qty = 4, status = "CUT_DONE")
        db.orderDao().insert(o)
        db.ledgerDao().insertAll(listOf(
            LedgerEntry(entryId = 1, account = Accounts.WIP, debit = 400, refType = "ORDER", refId = "P-1"),
            LedgerEntry(entryId = 1, account = Accounts.MATERIALS, credit = 400),
        ))
        repo.assignTailor(o, tailor, 4, 50)
        return current(o)
    }

    private suspend fun current(o: Order) = db.orderDao().byId(o.id)!!
    private suspend fun balance(account: String) = db.ledgerDao().balanceOf(account).first()
    private suspend fun pieces(o: Order) = repo.observeOrderPieces().first()[o.id.toString()] ?: OrderPieces()

    @Test fun partOfAnOrderIsStoredAndTheRestFollows() = runBlocking {
        var o = cutOrder()
        val a = db.sewingAssignmentDao().forOrder("P-1").single()
        repo.markSewn(a.id, 1)
        assertEquals(1, repo.sendToReview(o))
        // Nothing more is sewn, so nothing more can go while the first piece is judged.
        assertThrows(RequestRefused::class.java) { runBlocking { repo.sendToReview(current(o)) } }
        assertEquals(1, repo.approveQc(current(o), "[9] ناظر"))
        o = current(o)
        // A quarter of the material and the first piece's wage: 100 + 50 move into finished stock.
        assertEquals("SEWING", o.status)
        assertEquals(150L, balance(Accounts.FINISHED))
        assertEquals(300L, balance(Accounts.WIP))
        assertEquals(OrderPieces(0, 1), pieces(o))

        repo.markSewn(a.id, 3)
        assertEquals(3, repo.sendToReview(o))
        assertEquals(3, repo.approveQc(current(o), "[9] ناظر"))
        // All stored: work in progress for the order is empty and the shelf holds its whole cost.
        assertEquals("STORED", current(o).status)
        assertEquals(600L, balance(Accounts.FINISHED))
        assertEquals(0L, balance(Accounts.WIP))
        val shelf = db.stockDao().observeFinished().first().single()
        assertEquals(listOf("پیراهن", "M", "4", "600", "150"), listOf(shelf.name, shelf.size, "${shelf.qty}", "${shelf.totalValue}", "${shelf.avgCost}"))
    }

    @Test fun aRejectedReviewGoesBackToSewingAndCountsAgainstTheTailor() = runBlocking {
        val o = cutOrder()
        repo.markSewn(db.sewingAssignmentDao().forOrder("P-1").single().id, 2)
        repo.sendToReview(o)
        repo.rejectQc(current(o), "[9] ناظر", "درز کج", tailor)
        assertEquals("SEWING", current(o).status)
        assertEquals(OrderPieces(0, 0), pieces(o))
        val qc = repo.observeAllQc().first().single()
        assertEquals(listOf("REJECTED", "درز کج", tailor), listOf(qc.result, qc.problem, qc.tailor))
        // Nothing reached the shelf; the two sewn pieces may be sent again once mended.
        assertEquals(0L, balance(Accounts.FINISHED))
        assertEquals(2, repo.sendToReview(current(o)))
    }
}
