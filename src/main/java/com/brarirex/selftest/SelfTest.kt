/*
 * Runs the program's self-check and returns every result in one list, group by group in a fixed
 * order. The pure groups feed fixed inputs to the stock forecast, folders, customer credit,
 * partial production, cash flow, work hours and invoice layout. The repo groups replay whole flows
 * on a fresh in-memory database. Each group collects named results in a CheckSink, comparing
 * expected with actual values or recording a skip for what the program does not compute. Only the
 * last group reads the real repo, listing any unbalanced ledger entries.
 */
package com.brarirex.selftest

import com.brarirex.data.CustomerCredit
import com.brarirex.data.Db
import com.brarirex.data.PartialFlow
import com.brarirex.data.StockFolders
import com.brarirex.data.StockForecast
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.AttendanceRecord
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.OrderFabric
import com.brarirex.data.entities.OrderWorkItem
import com.brarirex.data.entities.PurchaseItem
import com.brarirex.data.entities.Transaction
import com.brarirex.data.repo.*
import com.brarirex.pdf.DrawOp
import com.brarirex.pdf.Paper
import com.brarirex.pdf.TextMeasurer
import com.brarirex.pdf.Weight
import com.brarirex.pdf.invoiceSheet
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.vm.DraftLine
import com.brarirex.ui.vm.HOUR_MS
import com.brarirex.ui.vm.MINUTE_MS
import com.brarirex.ui.vm.NewSaleUi
import com.brarirex.ui.vm.ReportRange
import com.brarirex.ui.vm.WorkSummary
import com.brarirex.ui.vm.cashOf
import com.brarirex.ui.vm.computeTrend
import com.brarirex.ui.vm.refusal
import com.brarirex.ui.vm.workSummaries
import kotlinx.coroutines.flow.first

/** Runs each check group over the program's own rules (writes on a scratch in-memory repo), then the stored data's health. */
suspend fun run(repo: Repo): List<CheckResult> {
    // All write groups share this one scratch database, so later groups see rows left by earlier
    // ones, which is why each uses its own item and customer names. The database is closed even
    // when a check throws.
    val db = Db.inMemory()
    val s = Repo(db)
    return try {
        forecast() + folders() + credit() + partialRun() + cash() + shifts() + paper() +
            cashPaths(s) + cycle(s) + shelf(s) + sale(s) + margins(s) + salary(s) + health(repo)
    } finally { db.close() }
}

/** One group on the scratch repo; a refused write (e.g. the licence) ends it as one fail with its reason. */
private suspend fun group(name: String, block: suspend CheckSink.() -> Unit): List<CheckResult> =
    CheckSink(name).apply { refusal { block() }?.let { fail("نوشتن رد شد", it) } }.results

private fun forecast(): List<CheckResult> {
    val sink = CheckSink("پیش‌بینی انبار")
    // Thread holds 30 against a minimum of 40, so it must be flagged below minimum. The expected
    // 2.0 per day with 30 left gives 15 days, which means the 999 drawn at day 40 must not enter
    // the rate.
    val items = listOf(FcItem("نخ", "متر", 30.0, minLevel = 40.0), FcItem("دکمه", "عدد", 100.0))
    val draws = listOf(FcDraw("نخ", "متر", 60.0, 0), FcDraw("نخ", "متر", 999.0, 40))
    val out = StockForecast.forecast(
        items.map { StockForecast.Item(it.name, it.unit, it.amount, it.minLevel) },
        draws.map { StockForecast.Draw(it.name, it.unit, it.qty, it.atDay) },
    ).map { FcOut(it.name, it.perDay, it.daysLeft, it.belowMin, it.urgent) }
    sink.eq("مصرف روزانه و روزهای مانده", FcOut("نخ", 2.0, 15, belowMin = true, urgent = false), out[0])
    sink.eq("کالای بی‌برداشت", FcOut("دکمه", 0.0, null, belowMin = false, urgent = false), out[1])
    return sink.results
}

private fun folders(): List<CheckResult> {
    val sink = CheckSink("پوشه‌های انبار")
    // The two coat sizes are expected under their category as one design with 2 + 3 = 5 pieces.
    // Trousers, mapped to a blank category, are expected in NO_FOLDER with 4 pieces.
    val rows = listOf(FolderRow("کت", "S", 2), FolderRow("کت", "M", 3), FolderRow("شلوار", "", 4))
    val out = StockFolders.folders(
        rows.map { FinishedStock(name = it.name, size = it.size, qty = it.qty, totalValue = 0, avgCost = 0) },
        StockFolders.categoryMap(listOf("کت" to "مردانه", "شلوار" to "")),
    ).map { FolderSummary(it.name, it.designs, it.totalQty) }
    sink.eq("گروه‌بندی", listOf(FolderSummary(StockFolders.NO_FOLDER, 1, 4), FolderSummary("مردانه", 1, 5)).sortedBy { it.name }, out)
    return sink.results
}

private fun credit(): List<CheckResult> {
    val sink = CheckSink("حساب مشتری")
    // Only rows of the recognized order A1 count: debit 500 minus credit 200 gives 300, and B2's
    // 300 is left out.
    val rows = listOf(LedgerRow(1, "A1", 500, 0), LedgerRow(2, "B2", 300, 0), LedgerRow(3, "A1", 0, 200))
    val kept = CustomerCredit.recognized(rows.map { CustomerCredit.Row("ORDER", it.refId, it.debit, it.credit, it.at) }, setOf("A1"))
    sink.eq("سفارش حذف‌شده از مانده بیرون است", 300L, kept.sumOf { it.debit - it.credit })
    return sink.results
}

private fun partialRun(): List<CheckResult> {
    val sink = CheckSink("تولید بخش‌بخش")
    // A 10-piece run with a fixed cost of 1000 is sewn, sent and approved in two batches, with the
    // expected values checked after each.
    val run = PartialRun(10, 1000, PartialFlow::readyToSend) { qty, stored, batch, fixed, sewnCost, sewn, storedCost ->
        PartialFlow.depositValue(qty, stored, batch, fixed, sewnCost, sewn.map { PartialFlow.Sewn(it.qty, it.unitWage, it.doneAt) }, storedCost)
    }
    run.sew(4, 50)
    run.send()
    run.approve()
    // The first 4 of 10 pieces carry 4/10 of the 1000 fixed cost plus 4 × 50 in wages: 400 + 200 =
    // 600.
    sink.eq("ارزش بخش نخست", 600L, run.stockValue)
    run.sew(6, 50)
    run.send()
    run.approve()
    sink.eq("وضعیت پایانی", "STORED", run.status)
    sink.eq("کار در جریان صفر می‌شود", 0L, run.wip)
    // After both batches the stock holds all of the fixed cost plus every wage, 1000 + 10 × 50,
    // with nothing left in work in progress.
    sink.eq("ارزش انبار = هزینهٔ کامل", run.fixedCost + run.sewnCost, run.stockValue)
    return sink.results
}

private fun cash(): List<CheckResult> {
    val sink = CheckSink("جریان نقد")
    val rows = listOf(CashRow("INCOME", 500, "فروش"), CashRow("EXPENSE", 200, "اجاره"), CashRow("TRANSFER", 900, "بانک"), CashRow("INCOME", 100, "فروش"))
    // Income is 500 + 100 = 600 and expense is 200. The 900 TRANSFER must count as neither.
    val (income, expense) = cashOf(rows.map { Transaction(type = it.type, amount = it.amount, category = it.category) }, ReportRange.ALL)
    sink.eq("دخل و خرج، بی‌انتقال", CashFlow(600, 200, 0, emptyList()), CashFlow(income, expense, 0, emptyList()))
    sink.skip("انتقالِ داخلی و دسته‌ها", "برنامه جمعِ انتقال و دسته را حساب نمی‌کند")
    return sink.results
}

private fun shifts(): List<CheckResult> {
    val sink = CheckSink("حضور و کارکرد")
    val h = HOUR_MS
    // The month holds shifts of 4 h and 3 h on one day, then 90 minutes plus a still-open shift on
    // the next, and one shift falls in the following month. That gives 240 + 180 + 90 = 510
    // minutes over 2 days, so the open shift and the other month's hour add nothing.
    val d1 = PersianDate.startOfJalaliDay(1403, 5, 10) + 8 * h
    val d2 = PersianDate.startOfJalaliDay(1403, 5, 11) + 8 * h
    val next = PersianDate.startOfJalaliDay(1403, 6, 1) + 8 * h
    val shifts = listOf(Shift(d1, d1 + 4 * h), Shift(d1 + 5 * h, d1 + 8 * h), Shift(d2, d2 + 90 * MINUTE_MS), Shift(d2 + 3 * h, null), Shift(next, next + h))
    val out = workSummaries(shifts.map { AttendanceRecord(employee = "علی", checkIn = it.checkIn, checkOut = it.checkOut) }, PersianDate.monthKey(d1))
    sink.eq("دقیقه و روزِ کارِ ماه", mapOf("علی" to WorkSummary("علی", 510, 2)), out)
    return sink.results
}

private fun paper(): List<CheckResult> {
    val sink = CheckSink("کاغذ و جدول")
    // This measurer returns zero width and a line height equal to the size, so the layout checked
    // here does not depend on the installed fonts.
    val m = object : TextMeasurer {
        override fun width(text: String, size: Float, weight: Weight) = 0f
        override fun wrap(text: String, size: Float, maxWidth: Float, weight: Weight) = listOf(text)
        override fun lineHeight(size: Float, weight: Weight) = size
    }
    val page = invoiceSheet(Order(orderCode = "ORD-آزمون", customerName = "آزمون", qty = 1), emptyList(), emptyList(), emptyList(), "کارگاه", "", "", m).pages[0]
    val rule = page.ops.filterIsInstance<DrawOp.Rect>().first()
    val cell = page.ops.filterIsInstance<DrawOp.Text>().first { it.text == "ORD-آزمون" }
    val label = if (page.paper == Paper.a4) "A4" else page.paper.toString()
    // The first rectangle is taken as the rule across the body: A4's 595 less two 36-point margins
    // is 523. The order-code cell is expected at size 10.
    sink.eq("پهنای متن و اندازهٔ خانهٔ فاکتور", PaperSpec("A4", 523, 10f, emptyList(), emptyList()),
        PaperSpec(label, (rule.x1 - rule.x0).toInt(), cell.size, emptyList(), emptyList()))
    sink.skip("عنوان و پهنای ستون‌ها", "برنامه جدولِ عنوان‌دار و کاغذِ دیگری ندارد")
    return sink.results
}

/**
 * Every path must both throw a RuntimeException whose class is RequestRefused and be reported as
 * refused by refusal. Throwables that are not RuntimeException are not caught here.
 */
private suspend fun cashPaths(s: Repo) = group("محافظِ خروجِ نقد") {
    suspend fun path(name: String, pay: suspend () -> Unit) {
        val guard = try { pay(); "" } catch (e: RuntimeException) { e.javaClass.simpleName }
        // pay runs twice, once to read the exception class and once through refusal, so it has to
        // be refused both times.
        eq(name, CashPath(name, "RequestRefused", true), CashPath(name, guard, refusal(pay) != null))
    }
    path("پرداختِ حقوقِ صفر") { s.paySalary("کسی", "آزمون", 0, "WALLET") }
    path("تسویهٔ مزدِ نبوده") { s.settleWages("بی‌مزد", "WALLET") }
    path("هزینهٔ ثابتِ نبوده") { s.postRecurring(-1, "WALLET") }
    path("خریدِ بی‌فروشنده") { s.purchase(" ", "", "WALLET", emptyList()) }
    path("برگشتِ فروشِ نبوده به صندوق") { s.returnFinishedSale(-1, 1, true, "WALLET") }
    path("پرداختِ صفر به طرفِ حساب") { s.moveMoney("SUPPLIER", "کسی", 0, true, "WALLET", "") }
}

private suspend fun cycle(s: Repo) = group("چرخهٔ هزینهٔ سفارش و نظارت") {
    // Ten metres of fabric at 100 are bought on credit. The order takes 3 m, so 300 should leave
    // materials, and it carries 200 in work cost.
    s.purchase("فروشندهٔ آزمون", "", "CREDIT", listOf(PurchaseItem(invoiceId = "", name = "پارچهٔ آزمون", unit = "متر", qty = 10.0, unitPrice = 100, total = 1000)))
    val o = s.createOrder(Order(orderCode = "", customerName = "آزمون", designTitle = "طرحِ آزمون", qty = 2),
        listOf(OrderFabric(orderId = "", name = "پارچهٔ آزمون", unit = "متر", amount = 3.0, total = 0)), listOf(OrderWorkItem(orderId = "", title = "برش", price = 200)))
    s.recordCutting(o.id, "برشکار", 2, "", "")
    // Two tailors get one piece each at wages 50 and 70. The explicit times give the QC rows a
    // known order when sorted by createdAt.
    s.assignTailor(o, "الف", 1, 50, at = 1)
    s.assignTailor(o, "ب", 1, 70, at = 2)
    val (a, b) = s.db.sewingAssignmentDao().forOrder(o.orderCode)
    // Tailor a's piece is rejected, resubmitted and then approved, and b's is approved. The
    // expected QC list is therefore reject a, approve a, approve b.
    s.markSewn(a.id, 1, at = 3); s.sendToReview(o, at = 4); s.rejectQc(o, "ناظر", "کج", "الف", at = 5)
    s.sendToReview(o, at = 6); s.approveQc(o, "ناظر", at = 7)
    s.markSewn(b.id, 1, at = 8); s.sendToReview(o, at = 9); s.approveQc(o, "ناظر", at = 10)
    val qc = s.observeAllQc().first().filter { it.orderCode == o.orderCode }.sortedBy { it.createdAt }
    eq("خیاطِ هر نظارت", listOf(QcFact(true, "الف"), QcFact(false, "الف"), QcFact(false, "ب")), qc.map { QcFact(it.result == "REJECTED", it.tailor) })
    val lines = s.db.ledgerDao().linesFor("ORDER", o.orderCode)
    val done = s.db.orderDao().byId(o.id)!!
    val taken = lines.filter { it.account == Accounts.MATERIALS }.sumOf { it.credit }
    // The expected costs are fabric 300, materials taken 300, work 200 and wages 50 + 70 = 120, so
    // stock value is 300 + 200 + 120 = 620.
    eq("اجزای هزینه", CycleInput(300, 300, 200, 120), CycleInput(done.fabricPrice, taken, done.workCost, s.db.sewingAssignmentDao().wagesOf(o.orderCode).sumOf { it.amount }))
    eq("ارزشِ انبار = هزینهٔ کامل", 620L, s.db.stockDao().finished("طرحِ آزمون", "")?.totalValue)
    eq("کار در جریان صفر می‌شود", 0L, lines.filter { it.account == Accounts.WIP }.sumOf { it.debit - it.credit })
}

private suspend fun shelf(s: Repo) = group("میانگینِ بهای انبار") {
    suspend fun row() = s.db.stockDao().finished("کتِ آزمون", "")!!.let { StockRow(it.qty, it.totalValue, it.avgCost) }
    s.addOpeningFinished("کتِ آزمون", "", 4, 100, "")
    s.addOpeningFinished("کتِ آزمون", "", 2, 131, "")
    // 4 at 100 plus 2 at 131 is 662 for 6 pieces. The average, 662 / 6 ≈ 110.33, is expected as
    // 110.
    eq("ورودِ دوم", StockRow(6, 662, 110), row())
    val code = s.sellFinished("", listOf(SaleLine(s.db.stockDao().finished("کتِ آزمون", "")!!.id, 3, 150)), 450, 0).first()
    val sold = s.observeFinishedSales().first().first { it.code == code }
    eq("بهای فروخته", StockFact(3, 330), StockFact(sold.qty, sold.cost))
    // Three sold at the 110 average cost 330, leaving 662 − 330 = 332 for 3. Returning one adds
    // 110, giving 442 for 4.
    eq("پس از فروش", StockRow(3, 332, 110), row())
    s.returnFinishedSale(sold.id, 1, true, "WALLET")
    eq("پس از برگشت", StockRow(4, 442, 110), row())
}

private suspend fun sale(s: Repo) = group("فاکتورِ فروش") {
    val who = "خریدارِ آزمون"
    // One shirt is in stock at 300, while the sale asks for 2 at 400, so stock must go to −1.
    s.addOpeningFinished("پیراهنِ آزمون", "", 1, 300, "")
    val line = LineFact(s.db.stockDao().finished("پیراهنِ آزمون", "")!!.id, stock = 1, qty = 2, unitPrice = 400)
    s.moveMoney("CUSTOMER", who, 500, false, "WALLET", "بیعانه")
    // The prepayment appears as a negative owed amount, so its negation is the prepay handed to
    // the sale form.
    val prepay = -(s.observeCustomerAccounts().first()[who]?.owed ?: 0)
    val ui = NewSaleUi(who, prepay, listOf(DraftLine(1, line.itemId, qty = "${line.qty}", price = "${line.unitPrice}")), tendered = "200")
    // The 800 due splits into 500 held from the prepayment, 200 tendered in cash and 100 left on
    // credit.
    eq("بیعانه، نقد و نسیه", MoneySplit(500, 200, 100), MoneySplit(ui.held, ui.cash, ui.credit))
    // A line with quantity 0 must be refused before the real sale is made.
    isTrue("سطرِ بی‌تعداد رد می‌شود", refusal { s.sellFinished(who, listOf(SaleLine(line.itemId, 0, line.unitPrice)), 0, 0) } != null, "پذیرفته شد")
    s.sellFinished(who, listOf(SaleLine(line.itemId, line.qty, line.unitPrice)), ui.cash, ui.held)
    eq("فروشِ بیش از موجودی کسری می‌سازد", -1, s.db.stockDao().finished("پیراهنِ آزمون", "")?.qty)
    val p = s.observePartyBalances().first().first { it.type == "CUSTOMER" && it.name == who }
    eq("گردشِ حسابِ خریدار", StRow(600, 500), StRow(p.debit, p.credit))
}

private suspend fun margins(s: Repo) = group("سودِ فروش") {
    suspend fun id(name: String): Long { s.addOpeningFinished(name, "", 2, 100, ""); return s.db.stockDao().finished(name, "")!!.id }
    // Two items cost 100 each. Two sold at 150 earn 100 on 300 revenue, which is 33%; one sold at
    // 80 loses 20, which is −25%. The invoice totals are cost 300, revenue 380 and profit 80.
    val codes = s.sellFinished("", listOf(SaleLine(id("سوددارِ آزمون"), 2, 150), SaleLine(id("زیان‌دهِ آزمون"), 1, 80)), 380, 0)
    val t = computeTrend(s.observeFinishedSales().first().filter { it.code in codes }, ReportRange.ALL)
    eq("سود و درصدِ هر کالا", listOf(MgLine(100, 33, false, false), MgLine(-20, -25, false, false)), t.products.map { MgLine(it.profit, it.marginPercent, false, false) })
    val m = t.months.last()
    eq("بها، درآمد و سودِ فاکتور", MgInvoice(300, 380, 80, null, false, false), MgInvoice(m.cogs, m.revenue, m.profit, null, false, false))
    skip("زیان‌ده، بهای نامعلوم و درصدِ فاکتور", "برنامه این‌ها را حساب نمی‌کند")
}

private suspend fun salary(s: Repo) = group("پرداختِ حقوق") {
    // A salary of 3000 must take 3000 out of the wallet, record 3000 as wage expense and leave no
    // unbalanced entry.
    s.paySalary("کارمندِ آزمون", "آزمون", 3000, "WALLET")
    val lines = s.db.ledgerDao().linesFor("SALARY", "آزمون")
    val cashOut = lines.filter { it.account == Accounts.WALLET }.sumOf { it.credit - it.debit }
    val expense = lines.filter { it.account == Accounts.WAGES }.sumOf { it.debit - it.credit }
    eq("خروجِ صندوق و هزینه", SalaryResult(3000, 0, 0, 0, 3000, false),
        SalaryResult(cashOut, 0, 0, 0, expense, s.db.ledgerDao().unbalancedEntries().isNotEmpty()))
    skip("کسر، مساعده و ماندهٔ کارمند", "برنامه مساعده و کسر از حقوق ندارد")
}

private suspend fun health(repo: Repo): List<CheckResult> {
    val sink = CheckSink("سلامت داده")
    // This reads the live repo, not the scratch one. Each unbalanced entry is listed with its id
    // and its debit and credit totals.
    val bad = repo.db.ledgerDao().unbalancedEntries()
    sink.isTrue("سندهای تراز", bad.isEmpty(), "سندهای ناتراز: " + bad.joinToString { "${it.entryId} (${it.debit}/${it.credit})" })
    return sink.results
}
