/*
 * Lays out an order invoice on one or more A4 pages, right to left: labels sit at the right margin
 * and amounts are end-aligned at the left. A single y cursor runs down the page. The local row
 * function draws each line and starts a new SheetBuilder when the next row would pass the body
 * bottom. section adds a gap, a coloured title row and a rule. Pages are collected in order and
 * returned as a SheetDoc.
 */
package com.brarirex.pdf

import com.brarirex.data.entities.CustomerPayment
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.afnBare
import com.brarirex.ui.format.fa
import com.brarirex.ui.format.toPersianDigits
import com.brarirex.util.nowMillis
import java.util.Locale

/** An order's invoice on A4: shop header, the order, its fabrics, work, payments and what is left to pay. */
fun invoiceSheet(
    order: Order,
    fabrics: List<OrderFabric>,
    workItems: List<OrderWorkItem>,
    payments: List<CustomerPayment>,
    shopName: String,
    phone: String,
    address: String,
    m: TextMeasurer,
): SheetDoc {
    val p = Paper.a4
    // r is the right edge where right-to-left text starts; l is the left margin.
    val r = p.w - p.margin
    val l = p.margin
    val pages = ArrayList<Sheet>()
    // row reassigns both b and y on a page break, so later drawing always goes to the current
    // page.
    var b = SheetBuilder(p)
    var y = p.margin

    b.text(fit(shopName, 18f, 330f, Weight.Bold, m), r, y, 18f, INK, Weight.Bold)
    b.text("فاکتورِ سفارش", l, y + 2f, 15f, GREEN, Weight.Bold, Align.End)
    y += 28f
    b.text(fit(listOf(phone, address).filter { it.isNotBlank() }.joinToString(" • "), 9f, 380f, Weight.Regular, m),
        r, y, 9f, GREY)
    b.text(PersianDate.short(nowMillis()), l, y, 9f, GREY, Weight.Regular, Align.End)
    y += 18f
    b.rect(l, y, r, y + 1.5f, GREEN)
    y += 12f

    /** One row: [a] at the right, [mid] in the middle column, [sum] at the left. */
    fun row(a: String, mid: String, sum: String, weight: Weight = Weight.Regular, color: Int = INK) {
        // The check runs before drawing: a row that would cross bodyBottom closes the page and
        // moves to the top of a fresh one.
        if (y + ROW_H > p.bodyBottom) {
            pages += b.build()
            b = SheetBuilder(p)
            y = p.margin
        }
        b.text(fit(a, 10f, 250f, weight, m), r, y, 10f, color, weight)
        b.text(fit(mid, 10f, 150f, weight, m), r - 270f, y, 10f, color, weight)
        b.text(sum, l, y, 10f, color, weight, Align.End)
        y += ROW_H
    }

    fun section(title: String) {
        y += 8f
        row(title, "", "", Weight.Bold, GREEN)
        // The rule is drawn after row has moved y down, so it sits just under the title. If the
        // title opened a new page, the rule goes on that page.
        b.rect(l, y - 3f, r, y - 2.5f, LINE)
    }

    row("کدِ سفارش", order.orderCode, "")
    row("مشتری", listOf(order.customerName, order.customerPhone.toPersianDigits()).filter { it.isNotBlank() }.joinToString(" • "), "")
    row("طرح", order.designTitle + if (order.size.isBlank()) "" else " • سایز ${order.size}", "")
    row("تعداد", order.qty.fa(), "")
    row("تاریخِ سفارش", PersianDate.short(order.createdAt), "")
    if (order.dueDate > 0) row("موعدِ تحویل", PersianDate.short(order.dueDate), "")
    row("بهای توافقی", "", money(order.agreedPrice), Weight.Bold)

    if (fabrics.isNotEmpty()) {
        section("پارچه و مواد")
        fabrics.forEach { row(it.name, "${amount(it.amount)} ${it.unit}", money(it.total)) }
    }
    if (workItems.isNotEmpty()) {
        section("کارها")
        workItems.forEach { row(it.title, "", money(it.price)) }
    }
    // The total is summed before the payments section so the balance is right with no payments,
    // where the sum is 0.
    val paid = payments.sumOf { it.amount }
    if (payments.isNotEmpty()) {
        section("پرداخت‌ها")
        payments.forEach { row(PersianDate.short(it.createdAt), it.note, money(it.amount)) }
    }
    section("حساب")
    row("بهای توافقی", "", money(order.agreedPrice))
    row("پرداخت‌شده", "", money(paid))
    // The balance is red only while money is still owed; for example, agreed 5000 and paid 5000
    // gives 0 in ink.
    row("مانده", "", money(order.agreedPrice - paid), Weight.Bold, if (order.agreedPrice > paid) RED else INK)
    // The last page is added even when it holds only the account rows.
    pages += b.build()
    return SheetDoc(pages)
}

/** The installed fonts lack the afghani sign, so money is written out. */
private fun money(v: Long) = "${v.afnBare()} افغانی"

/**
 * Whole amounts drop their decimals, while others keep two places without trailing zeros: 2.0
 * prints as 2 and 1.5 as 1.5. Locale.ROOT keeps a dot as the separator before the digits become
 * Persian.
 */
private fun amount(a: Double): String =
    (if (a % 1.0 == 0.0) a.toLong().toString() else "%.2f".format(Locale.ROOT, a).trimEnd('0')).toPersianDigits()

private const val ROW_H = 18f
private const val INK = 0xFF1B1C1A.toInt()
private const val GREY = 0xFF61605A.toInt()
private const val GREEN = 0xFF1F6E5C.toInt()
private const val RED = 0xFFB3261E.toInt()
private const val LINE = 0xFFE1DFD8.toInt()
