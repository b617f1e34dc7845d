package com.brarirex.data.repo

import com.brarirex.data.dao.DesignProduction
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.CuttingRecord
import com.brarirex.data.entities.DesignItem
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.entities.SizeItem
import com.brarirex.data.entities.StockMovement
import com.brarirex.data.entities.WorkCost
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.qtyFa
import com.brarirex.util.NameMatch
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.Flow
import kotlin.math.roundToLong
import kotlin.uuid.Uuid

// — production orders, cutting and the catalogue they read —

fun Repo.observeDesigns(): Flow<List<DesignItem>> = db.catalogDao().observeDesigns()
fun Repo.observeSizes(): Flow<List<SizeItem>> = db.catalogDao().observeSizes()
fun Repo.observeWorkCosts(): Flow<List<WorkCost>> = db.catalogDao().observeWorkCosts()
fun Repo.observeDesignProduction(): Flow<List<DesignProduction>> = db.orderDao().observeDesignProduction()
fun Repo.observeOrder(id: Uuid): Flow<Order?> = db.orderDao().observeById(id)
fun Repo.observeFabrics(orderId: String): Flow<List<OrderFabric>> = db.orderDao().observeFabrics(orderId)
fun Repo.observeWorkItems(orderId: String): Flow<List<OrderWorkItem>> = db.orderDao().observeWorkItems(orderId)
fun Repo.observePayments(orderId: String): Flow<List<CustomerPayment>> = db.customerDao().observePaymentsOf(orderId)

/**
 * Starts [order] (its code is given here): each of [fabrics] ([OrderFabric.amount] in all) is
 * drawn from the material stock at its average price, with a stock movement; [work] lines carry
 * their totals. The order's cost goes into work in progress: the materials out of their stock,
 * the work against wages. A registered customer's phone goes with it. Returns the stored order.
 */
suspend fun Repo.createOrder(order: Order, fabrics: List<OrderFabric>, work: List<OrderWorkItem>): Order = write {
    val code = "ORD-" + (db.orderDao().count() + 1)
    val id = order.id.toString()
    val now = nowMillis()
    val drawn = fabrics.map { f ->
        val m = db.materialDao().material(f.name, f.unit) ?: throw RequestRefused("«${f.name}» در انبار نیست.")
        if (m.amount < f.amount) throw RequestRefused("از «${m.name}» در انبار ${qtyFa(m.amount)} ${m.unit} هست؛ این سفارش ${qtyFa(f.amount)} می‌خواهد.")
        db.materialDao().updateMaterial(m.copy(amount = m.amount - f.amount, updatedAt = now))
        db.materialDao().insertMovement(StockMovement(name = m.name, unit = m.unit, delta = -f.amount, reason = "تولیدِ $code", createdAt = now))
        f.copy(orderId = id, total = (f.amount * m.avgPrice).roundToLong())
    }
    val fabric = drawn.sumOf { it.total }
    val labour = work.sumOf { it.price }
    val phone = order.customerPhone.ifBlank { db.salesDao().customers().firstOrNull { NameMatch.same(it.name, order.customerName) }?.phone.orEmpty() }
    val stored = order.copy(orderCode = code, customerPhone = phone, fabricPrice = fabric, workCost = labour, createdAt = now, itemType = order.designTitle, totalAmount = labour.toDouble())
    db.orderDao().insert(stored)
    db.orderDao().insertFabrics(drawn)
    // Each line is also its own estimate snapshot (one unit at its price), which the order's card shows.
    db.orderDao().insertWorkItems(work.map { it.copy(orderId = id, itemName = it.title, quantity = 1.0, rate = it.price.toDouble(), calculatedAmount = it.price.toDouble()) })
    val lines = listOf(
        LedgerEntry(entryId = 0, account = Accounts.WIP, debit = fabric + labour, refType = "ORDER", refId = code, at = now),
        LedgerEntry(entryId = 0, account = Accounts.MATERIALS, credit = fabric, refType = "ORDER", refId = code, at = now),
        LedgerEntry(entryId = 0, account = Accounts.WAGES, credit = labour, refType = "ORDER", refId = code, at = now),
    ).filter { it.debit + it.credit > 0 }
    if (lines.isNotEmpty()) post(*lines.toTypedArray())
    audit("سفارشِ تازه", "$code — ${stored.designTitle} × ${stored.qty.fa()}")
    stored
}

/** Records the cutting of a NEW or CUTTING order; the order then waits for sewing (CUT_DONE). */
suspend fun Repo.recordCutting(orderId: Uuid, cutter: String, pieces: Int, waste: String, note: String) = write {
    val o = db.orderDao().byId(orderId) ?: throw RequestRefused("سفارش پیدا نشد.")
    if (o.status != "NEW" && o.status != "CUTTING") throw RequestRefused("سفارشِ ${o.orderCode} دیگر در مرحلهٔ برش نیست.")
    val who = cutter.trim()
    if (who.isEmpty()) throw RequestRefused("نامِ برشکار را بنویسید.")
    if (pieces <= 0) throw RequestRefused("شمارِ قطعه‌های بریده را بنویسید.")
    val now = nowMillis()
    db.recordsDao().insertCutting(
        CuttingRecord(orderId = o.id.toString(), orderCode = o.orderCode, cutter = who, pieces = pieces, waste = waste.trim(), note = note.trim(), createdAt = now),
    )
    db.orderDao().update(o.copy(status = "CUT_DONE", stageChangedAt = now))
    audit("برش", "${o.orderCode} — $who: ${pieces.fa()} قطعه")
}

