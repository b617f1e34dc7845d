package com.brarirex.data.repo

import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.entities.PurchaseItem

/**
 * Fills an empty workshop with a few sample records through the ordinary writes: a tailor, an
 * inspector, a customer, a purchase of cloth, and one order cut, handed out and partly sewn.
 */
suspend fun Repo.buildSampleWorkshop() {
    if (db.orderDao().count() > 0 || db.salesDao().customers().isNotEmpty() || db.peopleDao().tailors().isNotEmpty())
        throw RequestRefused("این کارگاه خالی نیست؛ کارگاهِ نمونه فقط در کارگاهِ خالی ساخته می‌شود.")
    addMaster(MasterKind.TAILOR, "کریم")
    addMaster(MasterKind.INSPECTOR, "نادر")
    addMaster(MasterKind.DESIGN, "پیراهنِ مردانه")
    addMaster(MasterKind.SIZE, "M")
    addCustomer("مشتریِ نمونه", "0700000000", "کابل")
    purchase("فروشندهٔ نمونه", "خریدِ نمونه", "CREDIT", listOf(
        PurchaseItem(invoiceId = "", name = "کتان", unit = "متر", qty = 40.0, unitPrice = 150, total = 6_000),
    ))
    val order = createOrder(
        Order(orderCode = "", customerName = "مشتریِ نمونه", customerPhone = "0700000000", designTitle = "پیراهنِ مردانه", size = "M", qty = 4, agreedPrice = 1_200),
        listOf(OrderFabric(orderId = "", name = "کتان", unit = "متر", amount = 10.0, total = 0)),
        listOf(OrderWorkItem(orderId = "", title = "اتو", price = 100)),
    )
    recordCutting(order.id, "کریم", 4, "", "")
    val tailor = db.peopleDao().tailors().first().let { "[${it.code}] ${it.name}" }
    assignTailor(db.orderDao().byId(order.id)!!, tailor, 4, 80)
    markSewn(db.sewingAssignmentDao().forOrder(order.orderCode).first().id, 2)
}
