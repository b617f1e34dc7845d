package com.brarirex.data.repo

import com.brarirex.data.PartialFlow
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.DomainEvent
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.Measurement
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.QcRecord
import com.brarirex.data.entities.SewingAssignment
import com.brarirex.data.entities.TailorWage
import com.brarirex.ui.format.fa
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlin.uuid.Uuid

/** An order's pieces in review and already stored, kept by the events below (data/PartialFlow's model). */
data class OrderPieces(val inReview: Int = 0, val stored: Int = 0)

private const val EVENT_TO_REVIEW = "SENT_TO_REVIEW"
private const val EVENT_QC_APPROVED = "QC_APPROVED"
private const val EVENT_QC_REJECTED = "QC_REJECTED"
private val PIECE_EVENTS = listOf(EVENT_TO_REVIEW, EVENT_QC_APPROVED, EVENT_QC_REJECTED)

/** Orders a tailor can be handed: cut and waiting, or already partly with tailors. */
val HANDOUT_STATUSES = setOf("CUT_DONE", "SEWING")

/** Folds the piece events (payload: the piece count) of one order; approval and rejection both empty the review. */
private fun piecesOf(events: List<DomainEvent>): OrderPieces = events.fold(OrderPieces()) { p, e ->
    val n = e.payload.toIntOrNull() ?: 0
    when (e.type) {
        EVENT_TO_REVIEW -> p.copy(inReview = p.inReview + n)
        EVENT_QC_APPROVED -> OrderPieces(0, p.stored + n)
        else -> p.copy(inReview = 0)
    }
}

/** Order id → its pieces in review and stored. */
fun Repo.observeOrderPieces(): Flow<Map<String, OrderPieces>> =
    db.eventDao().observeTypes(PIECE_EVENTS).map { es -> es.groupBy { it.aggregateId }.mapValues { piecesOf(it.value) } }

/** Order code → its measurements. */
fun Repo.observeMeasurementsByOrder(): Flow<Map<String, List<Measurement>>> =
    db.orderDao().observeMeasurements().map { ms -> ms.groupBy { it.orderCode } }

/** Every tailor wage, paid or not. */
fun Repo.observeWages(): Flow<List<TailorWage>> = db.sewingAssignmentDao().observeWages()

private suspend fun Repo.fresh(o: Order) = db.orderDao().byId(o.id) ?: throw RequestRefused("سفارش پیدا نشد.")

private suspend fun Repo.piecesOf(o: Order) = piecesOf(db.eventDao().forAggregate(o.id.toString(), PIECE_EVENTS))

private suspend fun Repo.event(type: String, o: Order, n: Int, at: Long) =
    db.eventDao().insert(DomainEvent(type = type, aggregateType = "order", aggregateId = o.id.toString(), payload = n.toString(), at = at))

private suspend fun Repo.moveTo(o: Order, status: String, at: Long) =
    db.orderDao().update(o.copy(status = status, stageChangedAt = at))

/** Adds [qty] pieces worth [value] to the shelf row of [o]'s design and size (negative amounts take them off). */
private suspend fun Repo.shelve(o: Order, qty: Int, value: Long, at: Long) {
    val name = o.designTitle.ifBlank { o.orderCode }
    val s = db.stockDao().finished(name, o.size)
    if (s == null) {
        db.stockDao().insertFinished(FinishedStock(name = name, size = o.size, qty = qty, totalValue = value, avgCost = if (qty > 0) value / qty else 0, updatedAt = at))
    } else {
        val q = s.qty + qty
        val v = s.totalValue + value
        db.stockDao().updateFinished(s.copy(qty = q, totalValue = v, avgCost = if (q > 0) v / q else s.avgCost, updatedAt = at))
    }
}

/** The tailors who sewed the pieces in review: the next [OrderPieces.inReview] after the stored ones, oldest first. */
private suspend fun Repo.tailorsInReview(o: Order, p: OrderPieces): List<String> {
    val sewn = db.sewingAssignmentDao().forOrder(o.orderCode).filter { it.doneQty > 0 }
    val before = PartialFlow.pendingPerBatch(sewn.map { it.doneQty }, p.stored)
    val after = PartialFlow.pendingPerBatch(sewn.map { it.doneQty }, p.stored + p.inReview)
    return sewn.indices.filter { before[it] > after[it] }.map { sewn[it].tailorLabel }.distinct()
}

/** Hands [qty] pieces of [order] to [tailor] ("[code] name") at [unitWage] each; the order is then in sewing. */
suspend fun Repo.assignTailor(order: Order, tailor: String, qty: Int, unitWage: Long, at: Long = nowMillis()) = write {
    val o = fresh(order)
    if (o.status !in HANDOUT_STATUSES) throw RequestRefused("این سفارش آمادهٔ دوخت نیست.")
    val left = o.qty - db.sewingAssignmentDao().forOrder(o.orderCode).sumOf { it.qty }
    if (qty !in 1..left) throw RequestRefused("شمار باید از ۱ تا ${left.fa()} باشد.")
    db.sewingAssignmentDao().insert(SewingAssignment(orderCode = o.orderCode, tailorLabel = tailor, qty = qty, unitWage = unitWage, createdAt = at))
    if (o.status != "SEWING") moveTo(o, "SEWING", at)
    audit("سپردن به خیاط", "${o.orderCode} — $tailor: ${qty.fa()} عدد")
}

/** Lowers the pieces a tailor holds (the rest go back to the hand-out) and sets the wage of the pieces still to sew. */
suspend fun Repo.updateAssignment(id: Long, qty: Int, unitWage: Long) = write {
    val a = db.sewingAssignmentDao().byId(id) ?: throw RequestRefused("این کار دیگر در دستِ خیاط نیست.")
    val least = maxOf(a.doneQty, 1)
    if (qty !in least..a.qty) throw RequestRefused("شمار باید از ${least.fa()} تا ${a.qty.fa()} باشد.")
    db.sewingAssignmentDao().update(a.copy(qty = qty, unitWage = unitWage, status = if (a.doneQty >= qty) "DONE" else a.status))
    audit("تغییرِ کارِ خیاط", "${a.orderCode} — ${a.tailorLabel}: ${qty.fa()} عدد، هر عدد ${unitWage.fa()}")
}

/** Records [qty] pieces of an assignment as sewn: the tailor's unpaid wage joins the order's cost. */
suspend fun Repo.markSewn(assignmentId: Long, qty: Int, at: Long = nowMillis()) = write {
    sewn(assignmentId, qty, at)
    val a = db.sewingAssignmentDao().byId(assignmentId)!!
    audit("ثبتِ دوخت", "${a.orderCode} — ${a.tailorLabel}: ${qty.fa()} عدد")
}

/** Sends the sewn pieces of [order] that are neither in review nor stored to review; returns how many. */
suspend fun Repo.sendToReview(order: Order, at: Long = nowMillis()): Int = write {
    val o = fresh(order)
    if (o.status != "SEWING") throw RequestRefused("این سفارش در دوخت نیست.")
    val p = piecesOf(o)
    val sewn = db.sewingAssignmentDao().forOrder(o.orderCode).sumOf { it.doneQty }
    val n = PartialFlow.readyToSend(o.qty, sewn, p.inReview, p.stored)
    if (n <= 0) throw RequestRefused("عددی آمادهٔ نظارت نیست.")
    event(EVENT_TO_REVIEW, o, n, at)
    moveTo(o, "REVIEW", at)
    audit("فرستادن به نظارت", "${o.orderCode}: ${n.fa()} عدد")
    n
}

/**
 * Passes the pieces in review: they go onto the finished-goods shelf at [PartialFlow.depositValue], which moves
 * from work in progress to finished stock. The order is stored once all its pieces are; until then it sews on.
 */
suspend fun Repo.approveQc(order: Order, inspector: String, at: Long = nowMillis()): Int = write {
    val o = fresh(order)
    if (o.status != "REVIEW") throw RequestRefused("این سفارش در نظارت نیست.")
    val p = piecesOf(o)
    val n = minOf(p.inReview, o.qty - p.stored)
    if (n <= 0) throw RequestRefused("عددی در نظارت نیست.")
    val wages = db.sewingAssignmentDao().wagesOf(o.orderCode)
    val wip = db.ledgerDao().linesFor("ORDER", o.orderCode).filter { it.account == Accounts.WIP }
    val sewnCost = wages.sumOf { it.amount }
    val batches = wages.filter { it.qty > 0 }.map { PartialFlow.Sewn(it.qty, it.amount / it.qty, it.createdAt) }
    val value = PartialFlow.depositValue(o.qty, p.stored, n, wip.sumOf { it.debit } - sewnCost, sewnCost, batches, wip.sumOf { it.credit })
    shelve(o, n, value, at)
    if (value > 0) post(
        LedgerEntry(entryId = 0, account = Accounts.FINISHED, debit = value, refType = "ORDER", refId = o.orderCode, at = at),
        LedgerEntry(entryId = 0, account = Accounts.WIP, credit = value, refType = "ORDER", refId = o.orderCode, at = at),
    )
    // The pass is laid on the tailor when one alone sewed the pieces judged.
    val tailor = tailorsInReview(o, p).singleOrNull().orEmpty()
    db.recordsDao().insertQc(QcRecord(orderId = o.id.toString(), orderCode = o.orderCode, inspector = inspector, result = "APPROVED", tailor = tailor, createdAt = at))
    event(EVENT_QC_APPROVED, o, n, at)
    moveTo(o, if (p.stored + n >= o.qty) "STORED" else "SEWING", at)
    audit("تأییدِ نظارت", "${o.orderCode}: ${n.fa()} عدد — $inspector")
    n
}

/** Sends the pieces in review back to sewing, with the problem and the tailor it is laid on. */
suspend fun Repo.rejectQc(order: Order, inspector: String, problem: String, tailor: String, at: Long = nowMillis()) = write {
    val o = fresh(order)
    if (o.status != "REVIEW") throw RequestRefused("این سفارش در نظارت نیست.")
    db.recordsDao().insertQc(
        QcRecord(orderId = o.id.toString(), orderCode = o.orderCode, inspector = inspector, result = "REJECTED", problem = problem.trim(), tailor = tailor, createdAt = at),
    )
    event(EVENT_QC_REJECTED, o, piecesOf(o).inReview, at)
    moveTo(o, "SEWING", at)
    audit("ردِ نظارت", "${o.orderCode} — $inspector: ${problem.trim()}")
}

/** The customer was told the order is ready. */
suspend fun Repo.markCustomerNotified(order: Order) = emit(eventCustomerNotified, "order", order.id.toString(), "")

/**
 * Hands a stored order to its customer: its pieces leave the finished-goods shelf at their stored cost
 * (cost of sales), and the agreed price is charged to the customer.
 */
suspend fun Repo.deliver(id: Uuid, at: Long = nowMillis()) = write {
    val o = db.orderDao().byId(id) ?: throw RequestRefused("سفارش پیدا نشد.")
    if (o.status != "STORED") throw RequestRefused("این سفارش آمادهٔ تحویل نیست.")
    val cost = db.ledgerDao().linesFor("ORDER", o.orderCode).filter { it.account == Accounts.FINISHED }.sumOf { it.debit - it.credit }
    shelve(o, -piecesOf(o).stored, -cost, at)
    if (cost > 0) post(
        LedgerEntry(entryId = 0, account = Accounts.COGS, debit = cost, refType = "ORDER", refId = o.orderCode, at = at),
        LedgerEntry(entryId = 0, account = Accounts.FINISHED, credit = cost, refType = "ORDER", refId = o.orderCode, at = at),
    )
    if (o.agreedPrice > 0) post(
        LedgerEntry(entryId = 0, account = Accounts.RECEIVABLE, debit = o.agreedPrice, partyType = "CUSTOMER", partyName = o.customerName.trim(),
            refType = "ORDER", refId = o.orderCode, at = at),
        LedgerEntry(entryId = 0, account = Accounts.SALES, credit = o.agreedPrice, refType = "ORDER", refId = o.orderCode, at = at),
    )
    moveTo(o, "SENT", at)
    audit("تحویل به مشتری", "${o.orderCode} — ${o.customerName}")
}
