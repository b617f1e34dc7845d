/*
 * Defines report periods and the statement shapes built from account balances. ReportRange turns a
 * Jalali year and month from PersianDate into a half-open span of milliseconds. incomeStatementOf
 * and balanceSheetOf group AccountBalance rows by the first character of the account code. They
 * flip the net of credit-normal classes so each amount reads positive in its usual sense. Totals
 * are getters, so each read sums the lists again.
 */
package com.brarirex.ui.vm

import com.brarirex.data.dao.AccountBalance
import com.brarirex.data.dao.PartyBalance
import com.brarirex.data.entities.Accounts
import com.brarirex.data.entities.FinishedSale
import com.brarirex.data.entities.Order
import com.brarirex.data.entities.Transaction
import com.brarirex.ui.format.PersianDate
import com.brarirex.ui.format.fa

/** A report period [from, to) with its Persian name. */
data class ReportRange(val from: Long, val to: Long, val label: String) {
    /**
     * Half-open, so a moment exactly at to belongs to the next period and two adjacent months
     * never both count it.
     */
    fun contains(at: Long): Boolean = at >= from && at < to

    companion object {
        private fun month(y: Int, m: Int): ReportRange {
            val from = PersianDate.startOfJalaliDay(y, m, 1)
            // Month 12 ends at the first day of the next year; any other month ends where month m
            // + 1 begins.
            val to = if (m == 12) PersianDate.startOfJalaliDay(y + 1, 1, 1) else PersianDate.startOfJalaliDay(y, m + 1, 1)
            return ReportRange(from, to, PersianDate.monthLabel(from))
        }

        fun thisMonth(now: Long): ReportRange = PersianDate.todayJalali(now).let { (y, m) -> month(y, m) }
        // In month 1 the previous month is month 12 of the year before.
        fun lastMonth(now: Long): ReportRange = PersianDate.todayJalali(now).let { (y, m) -> if (m == 1) month(y - 1, 12) else month(y, m - 1) }
        fun thisYear(now: Long): ReportRange = PersianDate.todayJalali(now).let { (y) ->
            ReportRange(PersianDate.startOfJalaliDay(y, 1, 1), PersianDate.startOfJalaliDay(y + 1, 1, 1), "سالِ ${fa(y)}")
        }
        // Spans 0 to Long.MAX_VALUE, so contains holds for every non-negative time.
        val ALL = ReportRange(0, Long.MAX_VALUE, "همهٔ دوره‌ها")
    }
}

/** One month of finished-goods sales; [loss] is what returns took back. */
data class MonthPoint(val key: String, val label: String, val revenue: Long, val cogs: Long, val count: Int, val loss: Long) {
    val profit: Long get() = revenue - cogs
}

data class TrendData(
    val months: List<MonthPoint> = emptyList(),
    val products: List<ProductProfit> = emptyList(),
    val vsLastMonthPercent: Int? = null,
    val dayOfMonth: Int = 0,
) {
    /** The first product with the highest profit. */
    val bestProduct: ProductProfit? get() = products.maxByOrNull { it.profit }
    /**
     * 0 when products is empty.
     */
    val maxProductRevenue: Long get() = products.maxOfOrNull { it.revenue } ?: 0
}

/** An account with its amount in the account's natural sign. */
data class AccountRow(val account: String, val label: String, val amount: Long)

/** Revenues (class 4), the cost of goods sold, and the other expenses (class 5). */
data class IncomeStatement(
    val revenues: List<AccountRow> = emptyList(),
    val cogs: Long = 0,
    val expenses: List<AccountRow> = emptyList(),
) {
    val totalRevenue: Long get() = revenues.sumOf { it.amount }
    val grossProfit: Long get() = totalRevenue - cogs
    val totalExpense: Long get() = expenses.sumOf { it.amount }
    val netProfit: Long get() = grossProfit - totalExpense
    /**
     * Integer division truncates: net 1234 on revenue 10000 gives 12. Zero or negative revenue
     * gives 0.
     */
    val marginPercent: Int get() = if (totalRevenue > 0) (netProfit * 100 / totalRevenue).toInt() else 0
}

/** Assets (class 1) against liabilities (2), equity (3) and the profit not yet closed into equity. */
data class BalanceSheet(
    val assets: List<AccountRow> = emptyList(),
    val liabilities: List<AccountRow> = emptyList(),
    val equity: List<AccountRow> = emptyList(),
    val profit: Long = 0,
) {
    val totalAssets: Long get() = assets.sumOf { it.amount }
    val totalLiabilities: Long get() = liabilities.sumOf { it.amount }
    val totalEquity: Long get() = equity.sumOf { it.amount } + profit
    /**
     * Profit not yet closed sits on the equity side: assets 900 against liabilities 300, equity
     * 500 and profit 100 balance.
     */
    val balanced: Boolean get() = totalAssets == totalLiabilities + totalEquity
}

data class TrialBalance(val rows: List<AccountRow> = emptyList(), val debitTotal: Long = 0, val creditTotal: Long = 0) {
    /**
     * Compares the totals passed in; it does not add up rows.
     */
    val balanced: Boolean get() = debitTotal == creditTotal
}

/** The rows of class [cls]; debit-normal classes keep the net, the others turn it round. */
private fun List<AccountBalance>.ofClass(cls: Char, debitNormal: Boolean): List<AccountRow> =
    filter { it.account.first() == cls }.map { AccountRow(it.account, Accounts.label(it.account), if (debitNormal) it.net else -it.net) }

/**
 * The COGS account is left out of expenses and carried alone in cogs, so netProfit subtracts it
 * once.
 */
fun incomeStatementOf(rows: List<AccountBalance>): IncomeStatement = IncomeStatement(
    revenues = rows.ofClass('4', false),
    cogs = rows.filter { it.account == Accounts.COGS }.sumOf { it.net },
    expenses = rows.ofClass('5', true).filter { it.account != Accounts.COGS },
)

/**
 * Nets are debit-positive, so a revenue net of -1000 and expense nets of 700 give a profit of
 * -(-1000 + 700) = 300.
 */
fun balanceSheetOf(rows: List<AccountBalance>): BalanceSheet = BalanceSheet(
    assets = rows.ofClass('1', true),
    liabilities = rows.ofClass('2', false),
    equity = rows.ofClass('3', false),
    profit = -rows.filter { it.account.first() == '4' || it.account.first() == '5' }.sumOf { it.net },
)

data class RawData(
    val orders: List<Order>,
    val transactions: List<Transaction>,
    val sales: List<FinishedSale>,
    val balances: List<PartyBalance>,
)

/** An order's agreed price against its fabric, work and sewing costs. */
data class OrderProfit(val code: String, val customer: String, val title: String, val revenue: Long, val cost: Long, val at: Long) {
    // Negative when the costs exceed the agreed price.
    val profit: Long get() = revenue - cost
}
