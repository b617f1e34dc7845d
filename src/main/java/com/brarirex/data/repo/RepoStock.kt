package com.brarirex.data.repo

import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.MaterialStock
import com.brarirex.data.entities.Party
import com.brarirex.data.entities.PurchaseInvoice
import com.brarirex.data.entities.PurchaseItem
import com.brarirex.data.entities.StockMovement
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.qtyFa
import com.brarirex.util.nowMillis
import kotlin.math.abs
import kotlin.math.roundToLong

/** Movement reason of a count correction (the forecasts leave these out). */
const val CORRECTION = "اصلاح"

/** The average unit price after [qty] more at [unitCost] join [amount] at [avg]; from nothing, the new price. */
private fun averagePrice(amount: Double, avg: Double, qty: Double, unitCost: Double): Double =
    if (amount <= 0.0) unitCost else (amount * avg + qty * unitCost) / (amount + qty)

/** Adds [qty] of a material at [unitCost] each (a new name-unit pair makes a new row) and records the movement. */
internal suspend fun Repo.stockIn(name: String, unit: String, qty: Double, unitCost: Double, reason: String, at: Long = nowMillis()) {
    val dao = db.materialDao()
    val m = dao.material(name, unit)
    if (m == null) dao.insertMaterial(MaterialStock(name = name, unit = unit, amount = qty, avgPrice = unitCost, updatedAt = at))
    else dao.updateMaterial(m.copy(amount = m.amount + qty, avgPrice = averagePrice(m.amount, m.avgPrice, qty, unitCost), updatedAt = at))
    dao.insertMovement(StockMovement(name = name, unit = unit, delta = qty, reason = reason, createdAt = at))
}

/** The stored row of [item], refused when it is gone. */
private suspend fun Repo.current(item: MaterialStock): MaterialStock =
    db.materialDao().materialById(item.id) ?: throw RequestRefused("این قلم دیگر در انبار نیست.")

private fun value(qty: Double, price: Double): Long = (qty * price).roundToLong()

private fun line(account: String, debit: Long = 0, credit: Long = 0, party: String = "", ref: String = "", refType: String = "STOCK") =
    LedgerEntry(entryId = 0, account = account, debit = debit, credit = credit,
        partyType = if (party.isEmpty()) "" else "SUPPLIER", partyName = party, refType = refType, refId = ref)

/** Stock that comes in outside a purchase (opening stock): its value joins the owner's capital. */
suspend fun Repo.receiveMaterial(item: MaterialStock, qty: Double, unitPrice: Long) = write {
    if (qty <= 0.0) throw RequestRefused("مقدار باید بیشتر از صفر باشد.")
    val m = current(item)
    stockIn(m.name, m.unit, qty, unitPrice.toDouble(), "ورود به انبار")
    val v = value(qty, unitPrice.toDouble())
    if (v > 0) post(line(Accounts.MATERIALS, debit = v, ref = m.name), line(Accounts.EQUITY, credit = v, ref = m.name))
    audit("ورود به انبار", "${m.name}: ${qtyFa(qty)} ${m.unit}")
}

/** Draws [qty] for use in the workshop at the average price; more than the stock is refused. */
suspend fun Repo.issueMaterial(item: MaterialStock, qty: Double, note: String) = write {
    val m = current(item)
    if (qty <= 0.0) throw RequestRefused("مقدار باید بیشتر از صفر باشد.")
    if (qty > m.amount) throw RequestRefused("بیشتر از موجودی است؛ در انبار ${qtyFa(m.amount)} ${m.unit} هست.")
    db.materialDao().updateMaterial(m.copy(amount = m.amount - qty, updatedAt = nowMillis()))
    db.materialDao().insertMovement(StockMovement(name = m.name, unit = m.unit, delta = -qty, reason = note.trim().ifEmpty { "مصرف" }))
    val v = value(qty, m.avgPrice)
    if (v > 0) post(line(Accounts.EXPENSE, debit = v, ref = m.name), line(Accounts.MATERIALS, credit = v, ref = m.name))
    audit("خروج از انبار", "${m.name}: ${qtyFa(qty)} ${m.unit}")
}

/** Sets the stock to what was [counted]; the difference is a correction movement, valued at the average price. */
suspend fun Repo.countMaterial(item: MaterialStock, counted: Double) = write {
    if (counted < 0.0) throw RequestRefused("شمارش نمی‌تواند منفی باشد.")
    val m = current(item)
    val delta = counted - m.amount
    if (delta == 0.0) return@write
    db.materialDao().updateMaterial(m.copy(amount = counted, updatedAt = nowMillis()))
    db.materialDao().insertMovement(StockMovement(name = m.name, unit = m.unit, delta = delta, reason = CORRECTION))
    val v = value(abs(delta), m.avgPrice)
    if (v > 0) {
        val (dr, cr) = if (delta > 0) Accounts.MATERIALS to Accounts.EXPENSE else Accounts.EXPENSE to Accounts.MATERIALS
        post(line(dr, debit = v, ref = m.name), line(cr, credit = v, ref = m.name))
    }
    audit("شمارش انبار", "${m.name}: ${qtyFa(m.amount)} → ${qtyFa(counted)} ${m.unit}")
}

/** The level at or under which the material is to be bought again (0 = none). */
suspend fun Repo.setMaterialAlert(item: MaterialStock, level: Double) = write {
    if (level < 0.0) throw RequestRefused("حد هشدار نمی‌تواند منفی باشد.")
    db.materialDao().updateMaterial(current(item).copy(minLevel = level))
}

/** Renames a material together with its movement history. */
suspend fun Repo.renameMaterial(item: MaterialStock, name: String) = write {
    val m = current(item)
    val to = name.trim()
    if (to.isEmpty()) throw RequestRefused("نام خالی است.")
    if (to == m.name) return@write
    if (db.materialDao().material(to, m.unit) != null) throw RequestRefused("«$to» با همین واحد از قبل هست.")
    db.materialDao().updateMaterial(m.copy(name = to))
    db.materialDao().renameMovements(m.name, to, m.unit)
    audit("تغییر نام مواد", "${m.name} → $to")
}

/** Removes an emptied material row; one that still holds stock is refused. */
suspend fun Repo.deleteMaterial(item: MaterialStock) = write {
    val m = current(item)
    if (m.amount != 0.0) throw RequestRefused("«${m.name}» هنوز موجودی دارد؛ اول با شمارش صفرش کنید.")
    db.materialDao().deleteMaterial(m)
    audit("حذف مواد", m.name)
}

/**
 * Records a purchase invoice: each line goes into stock (lines bought in packs as single pieces, "عدد"),
 * the supplier is credited, and unless bought on CREDIT the chosen box pays him at once.
 */
suspend fun Repo.purchase(supplier: String, note: String, paySource: String, items: List<PurchaseItem>): PurchaseInvoice = write {
    val who = supplier.trim()
    if (who.isEmpty()) throw RequestRefused("نام فروشنده را بنویسید.")
    if (items.isEmpty()) throw RequestRefused("هیچ قلمی افزوده نشده.")
    val dao = db.materialDao()
    val invoice = PurchaseInvoice(
        code = "P-${dao.invoiceCount() + 1}", supplier = who, note = note.trim(),
        total = items.sumOf { it.total }, paySource = paySource,
    )
    dao.insertInvoice(invoice)
    dao.insertItems(items.map { it.copy(invoiceId = invoice.id.toString()) })
    dao.insertParty(Party(name = who, type = "SUPPLIER"))
    items.forEach {
        if (it.perPack > 1) stockIn(it.name, "عدد", it.qty * it.perPack, it.unitPrice.toDouble() / it.perPack, "خرید ${invoice.code}")
        else stockIn(it.name, it.unit, it.qty, it.unitPrice.toDouble(), "خرید ${invoice.code}")
    }
    val t = invoice.total
    post(line(Accounts.MATERIALS, debit = t, ref = invoice.code, refType = "PURCHASE"),
        line(Accounts.PAYABLE, credit = t, party = who, ref = invoice.code, refType = "PURCHASE"))
    if (paySource != "CREDIT") post(
        line(Accounts.PAYABLE, debit = t, party = who, ref = invoice.code, refType = "PURCHASE"),
        line(boxAccount(paySource), credit = t, ref = invoice.code, refType = "PURCHASE"),
    )
    audit("خرید", "${invoice.code} — $who — ${afn(t)}")
    invoice
}

/**
 * Returns [qty] of a material to [supplier] for [amount]: the stock leaves at that amount (the average
 * price of what stays follows), his account is debited, and with [refundCash] the money comes back into [cashBox].
 */
suspend fun Repo.purchaseReturn(supplier: String, name: String, unit: String, qty: Double, amount: Long, refundCash: Boolean, cashBox: String) = write {
    val who = supplier.trim()
    if (who.isEmpty()) throw RequestRefused("نام فروشنده را بنویسید.")
    if (qty <= 0.0 || amount <= 0) throw RequestRefused("مقدار و مبلغ باید بیشتر از صفر باشد.")
    val m = db.materialDao().material(name, unit) ?: throw RequestRefused("«$name» در انبار نیست.")
    if (qty > m.amount) throw RequestRefused("بیشتر از موجودی است؛ در انبار ${qtyFa(m.amount)} ${m.unit} هست.")
    val left = m.amount - qty
    val avg = if (left > 0.0) (m.amount * m.avgPrice - amount).coerceAtLeast(0.0) / left else m.avgPrice
    db.materialDao().updateMaterial(m.copy(amount = left, avgPrice = avg, updatedAt = nowMillis()))
    db.materialDao().insertMovement(StockMovement(name = name, unit = unit, delta = -qty, reason = "برگشت به $who"))
    post(line(Accounts.PAYABLE, debit = amount, party = who, ref = name, refType = "PURCHASE_RETURN"),
        line(Accounts.MATERIALS, credit = amount, ref = name, refType = "PURCHASE_RETURN"))
    if (refundCash) post(
        line(boxAccount(cashBox), debit = amount, ref = name, refType = "PURCHASE_RETURN"),
        line(Accounts.PAYABLE, credit = amount, party = who, ref = name, refType = "PURCHASE_RETURN"),
    )
    audit("برگشت از خرید", "$name: ${qtyFa(qty)} $unit به $who — ${afn(amount)}")
}
