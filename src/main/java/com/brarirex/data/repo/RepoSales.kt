package com.brarirex.data.repo

import com.brarirex.data.CustomerCredit
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.Customer
import com.brarirex.data.entities.CustomerInstallment
import com.brarirex.data.entities.CustomerMeasurement
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.LedgerEntry
import com.brarirex.data.entities.Party
import com.brarirex.data.entities.RecurringExpense
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afn
import com.brarirex.ui.format.fa
import com.brarirex.util.NameMatch
import com.brarirex.util.nowMillis
import kotlinx.coroutines.flow.Flow

// Sales, customers and money moves. Every money move posts one balanced entry: cash boxes are
// WALLET/BANK, a customer's lines sit on RECEIVABLE under the party (CUSTOMER, name), so their
// debit − credit is what they owe (negative = their prepayment with us).

/** One line of a sale: [qty] pieces of the shelf row [stockId] at [unitPrice], less [discount]. */
data class SaleLine(val stockId: Long, val qty: Int, val unitPrice: Long, val discount: Long = 0)

fun Repo.observeCustomers(): Flow<List<Customer>> = db.salesDao().observeCustomers()
fun Repo.observeInstallments(): Flow<List<CustomerInstallment>> = db.salesDao().observeInstallments()
fun Repo.observeRecurring(): Flow<List<RecurringExpense>> = db.salesDao().observeRecurring()

/** The cash box a source names: "BANK" or else the wallet. */
internal fun boxAccount(source: String): String = if (source == "BANK") Accounts.BANK else Accounts.WALLET

/** Posts [lines] less their empty ones as one entry. */
private suspend fun Repo.postNonZero(vararg lines: LedgerEntry) =
    post(*lines.filter { it.debit != 0L || it.credit != 0L }.toTypedArray())

/** What the customer [name] owes now (negative = prepaid), counted as the customer list counts it. */
private suspend fun Repo.owedBy(name: String): Long {
    val open = db.salesDao().orderCodes().toSet()
    val rows = db.salesDao().partyLines("CUSTOMER", name).map { CustomerCredit.Row(it.refType, it.refId, it.debit, it.credit, it.at) }
    return CustomerCredit.recognized(rows, open).sumOf { it.debit - it.credit }
}

/** The registered spelling of [name], registering it first when it is new. */
private suspend fun Repo.customerNamed(name: String): String {
    val n = name.trim()
    db.salesDao().customers().firstOrNull { NameMatch.same(it.name, n) }?.let { return it.name }
    db.salesDao().insertCustomer(Customer(name = n))
    return n
}

suspend fun Repo.addCustomer(name: String, phone: String, address: String) = write {
    val n = name.trim()
    if (n.isEmpty()) throw RequestRefused("نامِ مشتری خالی است.")
    if (db.salesDao().customers().any { NameMatch.same(it.name, n) }) throw RequestRefused("«$n» از قبل ثبت است.")
    db.salesDao().insertCustomer(Customer(name = n, phone = phone.trim().ifEmpty { null }, address = address.trim().ifEmpty { null }))
    audit("مشتریِ تازه", n)
}

/**
 * Sells finished pieces in one invoice: the shelf goes down (a shortage is allowed), one sale row
 * per line, and one entry: [cash] into the wallet, [prepayUsed] taken off the customer's
 * prepayment, the rest on the customer's account; the pieces' cost moves to the cost of sales.
 * Returns the sale codes.
 */
suspend fun Repo.sellFinished(customer: String, lines: List<SaleLine>, cash: Long, prepayUsed: Long): List<String> = write {
    if (lines.isEmpty()) throw RequestRefused("فاکتور سطری ندارد.")
    if (lines.any { it.qty <= 0 }) throw RequestRefused("تعدادِ هر سطر باید بیشتر از صفر باشد.")
    val rows = lines.map { l -> (db.salesDao().finished(l.stockId) ?: throw RequestRefused("این کالا دیگر در انبار نیست.")) to l }
    val total = lines.sumOf { (it.qty * it.unitPrice - it.discount.coerceIn(0L, it.qty * it.unitPrice)) }
    val credit = total - prepayUsed - cash
    if (cash < 0 || prepayUsed < 0 || credit < 0) throw RequestRefused("نقد و بیعانه از جمعِ فاکتور بیشتر است.")
    val name = if (customer.isBlank()) "" else customerNamed(customer)
    if (name.isEmpty() && cash != total) throw RequestRefused("برای نسیه یا بیعانه نامِ خریدار لازم است.")
    if (prepayUsed > 0 && prepayUsed > -owedBy(name)) throw RequestRefused("بیعانهٔ «$name» کمتر از این مبلغ است.")
    val now = nowMillis()
    var cost = 0L
    val codes = rows.map { (s, l) ->
        // Re-read: two lines may be the same shelf row.
        val shelf = db.salesDao().finished(s.id)!!
        val lineCost = l.qty * shelf.avgCost
        cost += lineCost
        db.salesDao().updateFinished(shelf.copy(qty = shelf.qty - l.qty, totalValue = shelf.totalValue - lineCost, updatedAt = now))
        val code = "S-${db.salesDao().nextSaleId()}"
        val gross = l.qty * l.unitPrice
        db.salesDao().insertSale(
            FinishedSale(
                code = code, productName = s.name, size = s.size, qty = l.qty, unitPrice = l.unitPrice,
                total = gross - l.discount.coerceIn(0L, gross), cost = lineCost, customerName = name, createdAt = now,
            ),
        )
        code
    }
    postNonZero(
        LedgerEntry(entryId = 0, account = Accounts.WALLET, debit = cash, refType = "SALE", refId = codes.first(), at = now),
        LedgerEntry(entryId = 0, account = Accounts.RECEIVABLE, debit = prepayUsed + credit, partyType = "CUSTOMER", partyName = name,
            refType = "SALE", refId = codes.first(), at = now),
        LedgerEntry(entryId = 0, account = Accounts.SALES, credit = total, refType = "SALE", refId = codes.first(), at = now),
        LedgerEntry(entryId = 0, account = Accounts.COGS, debit = cost, refType = "SALE", refId = codes.first(), at = now),
        LedgerEntry(entryId = 0, account = Accounts.FINISHED, credit = cost, refType = "SALE", refId = codes.first(), at = now),
    )
    audit("فروش", "${codes.joinToString("، ")} — ${afn(total)}" + if (name.isEmpty()) "" else " — $name")
    codes
}

/**
 * Takes back [qty] pieces of a sale at its unit price (never more than is left of its total):
 * refunded from the cash box [box] when [cash], else kept as the customer's credit. The pieces
 * return to their shelf row at the cost they were sold at.
 */
suspend fun Repo.returnFinishedSale(saleId: Long, qty: Int, cash: Boolean, box: String) = write {
    val s = db.salesDao().sale(saleId) ?: throw RequestRefused("این فروش پیدا نشد.")
    if (qty !in 1..s.returnableQty) throw RequestRefused("شمارِ برگشتی باید از ۱ تا ${fa(s.returnableQty)} باشد.")
    if (!cash && s.customerName.isBlank()) throw RequestRefused("این فروش خریدار ندارد؛ برگشت را نقد ثبت کنید.")
    val amount = minOf(qty * s.unitPrice, s.netTotal)
    val cost = s.cost * qty / s.qty
    val now = nowMillis()
    db.salesDao().updateSale(s.copy(returnedQty = s.returnedQty + qty, returnedAmount = s.returnedAmount + amount))
    val shelf = db.stockDao().finished(s.productName, s.size)
    if (shelf == null) {
        db.salesDao().insertFinished(FinishedStock(name = s.productName, size = s.size, qty = qty, totalValue = cost, avgCost = cost / qty, updatedAt = now))
    } else {
        val q = shelf.qty + qty
        val v = shelf.totalValue + cost
        db.salesDao().updateFinished(shelf.copy(qty = q, totalValue = v, avgCost = if (q > 0) v / q else shelf.avgCost, updatedAt = now))
    }
    postNonZero(
        LedgerEntry(entryId = 0, account = Accounts.SALES, debit = amount, refType = "SALE_RETURN", refId = s.code, at = now),
        if (cash) LedgerEntry(entryId = 0, account = boxAccount(box), credit = amount, refType = "SALE_RETURN", refId = s.code, at = now)
        else LedgerEntry(entryId = 0, account = Accounts.RECEIVABLE, credit = amount, partyType = "CUSTOMER", partyName = s.customerName,
            refType = "SALE_RETURN", refId = s.code, at = now),
        LedgerEntry(entryId = 0, account = Accounts.FINISHED, debit = cost, refType = "SALE_RETURN", refId = s.code, at = now),
        LedgerEntry(entryId = 0, account = Accounts.COGS, credit = cost, refType = "SALE_RETURN", refId = s.code, at = now),
    )
    audit("برگشت از فروش", "${s.code} — ${fa(qty)} عدد «${s.productName}» — ${afn(amount)}")
}

/**
 * Sets the shelf row to the [counted] pieces: a shortage's cost goes to expenses, a surplus comes
 * in at the row's cost per piece; at zero the row leaves the shelf.
 */
suspend fun Repo.recountFinished(stockId: Long, counted: Int, note: String) = write {
    val s = db.salesDao().finished(stockId) ?: throw RequestRefused("این کالا دیگر در انبار نیست.")
    if (counted < 0) throw RequestRefused("شمارش منفی نمی‌شود.")
    val value = counted * s.avgCost
    val diff = value - s.totalValue
    if (counted == 0) db.salesDao().deleteFinished(s)
    else db.salesDao().updateFinished(s.copy(qty = counted, totalValue = value, updatedAt = nowMillis()))
    postNonZero(
        LedgerEntry(entryId = 0, account = Accounts.FINISHED, debit = diff.coerceAtLeast(0), credit = (-diff).coerceAtLeast(0),
            refType = "COUNT", refId = s.id.toString(), note = note),
        LedgerEntry(entryId = 0, account = Accounts.EXPENSE, debit = (-diff).coerceAtLeast(0), credit = diff.coerceAtLeast(0),
            refType = "COUNT", refId = s.id.toString(), note = note),
    )
    audit("شمارشِ انبارِ محصول", "«${s.name}» ${fa(s.qty)} → ${fa(counted)}" + if (note.isBlank()) "" else " — $note")
}

suspend fun Repo.renameFinished(stockId: Long, name: String, size: String) = write {
    val s = db.salesDao().finished(stockId) ?: throw RequestRefused("این کالا دیگر در انبار نیست.")
    val n = name.trim()
    val z = size.trim()
    if (n.isEmpty()) throw RequestRefused("نامِ کالا خالی است.")
    db.stockDao().finished(n, z)?.takeIf { it.id != s.id }?.let { throw RequestRefused("«$n» با همین سایز از قبل هست.") }
    db.salesDao().updateFinished(s.copy(name = n, size = z, updatedAt = nowMillis()))
    audit("ویرایشِ کالا", "«${s.name}» → «$n»")
}

/**
 * Counts in goods already on the shelf: no cash moves; their value joins the finished stock
 * against the owner's capital. A row of the same name and size takes them at the average cost.
 */
suspend fun Repo.addOpeningFinished(name: String, size: String, qty: Int, unitCost: Long, note: String) = write {
    val n = name.trim()
    if (n.isEmpty() || qty <= 0) throw RequestRefused("نام و تعداد لازم است.")
    val z = size.trim()
    val value = qty * unitCost
    val now = nowMillis()
    val s = db.stockDao().finished(n, z)
    if (s == null) db.salesDao().insertFinished(FinishedStock(name = n, size = z, qty = qty, totalValue = value, avgCost = unitCost, updatedAt = now))
    else {
        val q = s.qty + qty
        val v = s.totalValue + value
        db.salesDao().updateFinished(s.copy(qty = q, totalValue = v, avgCost = if (q > 0) v / q else unitCost, updatedAt = now))
    }
    postNonZero(
        LedgerEntry(entryId = 0, account = Accounts.FINISHED, debit = value, refType = "OPENING", note = note, at = now),
        LedgerEntry(entryId = 0, account = Accounts.EQUITY, credit = value, refType = "OPENING", note = note, at = now),
    )
    audit("افتتاحیهٔ انبارِ محصول", "${fa(qty)} عدد «$n»" + if (note.isBlank()) "" else " — $note")
}

/** Keeps [file] as the row's photo ("" = none); returns the photo it replaced. */
suspend fun Repo.setFinishedPhoto(stockId: Long, file: String): String = write {
    val s = db.salesDao().finished(stockId) ?: throw RequestRefused("این کالا دیگر در انبار نیست.")
    db.salesDao().updateFinished(s.copy(photoFile = file))
    s.photoFile
}

/**
 * Money out to ([isPayment]) or in from a party, through the cash box [source]. Suppliers and
 * tailors or staff are settled on what the shop owes them, customers on what they owe, and
 * anyone else is a general expense (out) or capital (in).
 */
suspend fun Repo.moveMoney(type: String, name: String, amount: Long, isPayment: Boolean, source: String, note: String) = write {
    val n = name.trim()
    if (n.isEmpty()) throw RequestRefused("طرفِ حساب را بنویسید.")
    if (amount <= 0) throw RequestRefused("مبلغ باید بیشتر از صفر باشد.")
    val party = when (type) {
        "CUSTOMER" -> customerNamed(n)
        "SUPPLIER" -> n.also { db.salesDao().insertParty(Party(name = it, type = type)) }
        else -> n
    }
    val account = when (type) {
        "CUSTOMER" -> Accounts.RECEIVABLE
        "SUPPLIER" -> Accounts.PAYABLE
        "TAILOR", "STAFF" -> Accounts.WAGES_PAYABLE
        else -> if (isPayment) Accounts.EXPENSE else Accounts.EQUITY
    }
    val ref = if (isPayment) "PAY" else "RECEIVE"
    val partyLine = LedgerEntry(entryId = 0, account = account, partyType = type, partyName = party, refType = ref, note = note.trim())
    val boxLine = LedgerEntry(entryId = 0, account = boxAccount(source), refType = ref, note = note.trim())
    if (isPayment) post(partyLine.copy(debit = amount), boxLine.copy(credit = amount))
    else post(boxLine.copy(debit = amount), partyLine.copy(credit = amount))
    audit(if (isPayment) "پرداخت" else "دریافت", "$party — ${afn(amount)}")
}

suspend fun Repo.addInstallment(customer: String, amount: Long, dueDate: Long, note: String) = write {
    if (amount <= 0) throw RequestRefused("مبلغِ قسط باید بیشتر از صفر باشد.")
    db.salesDao().insertInstallment(CustomerInstallment(customerName = customer, amount = amount, dueDate = dueDate, note = note.trim()))
    audit("قسطِ تازه", "$customer — ${afn(amount)}")
}

suspend fun Repo.deleteInstallment(plan: CustomerInstallment) = write {
    db.salesDao().deleteInstallment(plan)
    audit("حذفِ قسط", "${plan.customerName} — ${afn(plan.amount)}")
}

suspend fun Repo.addMeasurement(customerId: Long, label: String, value: String) = write {
    if (label.isBlank()) throw RequestRefused("نامِ اندازه خالی است.")
    db.salesDao().insertMeasurement(CustomerMeasurement(customerId = customerId, label = label.trim(), value = value.trim()))
}

suspend fun Repo.addRecurring(title: String, amount: Long) = write {
    if (title.isBlank() || amount <= 0) throw RequestRefused("عنوان و مبلغ لازم است.")
    db.salesDao().insertRecurring(RecurringExpense(title = title.trim(), amount = amount))
    audit("هزینهٔ ثابتِ تازه", "${title.trim()} — ${afn(amount)}")
}

/** Pays this month's share of a fixed expense from the cash box [source]; once a month. */
suspend fun Repo.postRecurring(id: Long, source: String) = write {
    val r = db.salesDao().recurring(id) ?: throw RequestRefused("این هزینه پیدا نشد.")
    val ym = PersianDate.monthKey(nowMillis())
    if (r.lastPostedYm >= ym) throw RequestRefused("«${r.title}» برای این ماه ثبت شده است.")
    post(
        LedgerEntry(entryId = 0, account = Accounts.EXPENSE, debit = r.amount, refType = "RECURRING", refId = ym, note = r.title),
        LedgerEntry(entryId = 0, account = boxAccount(source), credit = r.amount, refType = "RECURRING", refId = ym, note = r.title),
    )
    db.salesDao().updateRecurring(r.copy(lastPostedYm = ym))
    audit("هزینهٔ ثابت", "${r.title} — ${afn(r.amount)}")
}
