package com.brarirex.selftest

import com.brarirex.data.CustomerCredit
import com.brarirex.data.PartialFlow
import com.brarirex.data.StockFolders
import com.brarirex.data.StockForecast
import com.brarirex.data.entities.FinishedStock
import com.brarirex.data.repo.Repo

/** Runs each check group over the program's own rules, then the stored data's health. */
suspend fun run(repo: Repo): List<CheckResult> =
    forecast() + folders() + credit() + partialRun() + health(repo)

private fun forecast(): List<CheckResult> {
    val sink = CheckSink("پیش‌بینی انبار")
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
    val rows = listOf(LedgerRow(1, "A1", 500, 0), LedgerRow(2, "B2", 300, 0), LedgerRow(3, "A1", 0, 200))
    val kept = CustomerCredit.recognized(rows.map { CustomerCredit.Row("ORDER", it.refId, it.debit, it.credit, it.at) }, setOf("A1"))
    sink.eq("سفارش حذف‌شده از مانده بیرون است", 300L, kept.sumOf { it.debit - it.credit })
    return sink.results
}

private fun partialRun(): List<CheckResult> {
    val sink = CheckSink("تولید بخش‌بخش")
    val run = PartialRun(10, 1000, PartialFlow::readyToSend) { qty, stored, batch, fixed, sewnCost, sewn, storedCost ->
        PartialFlow.depositValue(qty, stored, batch, fixed, sewnCost, sewn.map { PartialFlow.Sewn(it.qty, it.unitWage, it.doneAt) }, storedCost)
    }
    run.sew(4, 50)
    run.send()
    run.approve()
    sink.eq("ارزش بخش نخست", 600L, run.stockValue)
    run.sew(6, 50)
    run.send()
    run.approve()
    sink.eq("وضعیت پایانی", "STORED", run.status)
    sink.eq("کار در جریان صفر می‌شود", 0L, run.wip)
    sink.eq("ارزش انبار = هزینهٔ کامل", run.fixedCost + run.sewnCost, run.stockValue)
    return sink.results
}

private suspend fun health(repo: Repo): List<CheckResult> {
    val sink = CheckSink("سلامت داده")
    val bad = repo.db.ledgerDao().unbalancedEntries()
    sink.isTrue("سندهای تراز", bad.isEmpty(), "سندهای ناتراز: " + bad.joinToString { "${it.entryId} (${it.debit}/${it.credit})" })
    return sink.results
}
