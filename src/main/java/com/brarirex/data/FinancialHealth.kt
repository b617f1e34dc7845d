package com.brarirex.data

/**
 * How healthy the shop's money is: days of cash cover, debts against what the shop holds, and
 * 30-day sales against the 30 days before. No clock: the caller sums the windows.
 */
object FinancialHealth {

    /** Cover under this many days is urgent. */
    const val COVER_SHORT_DAYS = 7

    /** Cover under this many days (a month) is worth watching. */
    const val COVER_LOW_DAYS = 30

    /** Cover at or above this reads as "capped". */
    const val COVER_CAP = 999

    /** A sales change of this many percent, either way, gives a signal. */
    const val SALES_SWING_PCT = 20

    enum class Level { GOOD, WATCH, DANGER }

    /** [urgent] kinds set the level to DANGER; [watch] kinds to WATCH. */
    enum class Kind(val urgent: Boolean, val watch: Boolean) {
        NET_NEGATIVE(true, false),
        DEBT_OVER_CASH_AND_RECEIVABLE(true, false),
        COVER_SHORT(true, false),
        DEBT_OVER_CASH(false, true),
        COVER_LOW(false, true),
        SALES_DROP(false, true),
        SALES_RISE(false, false),
    }

    /** [value]: days of cover for the cover kinds, percent for the sales kinds, 0 for the debt kinds. */
    data class Signal(val kind: Kind, val value: Int)

    data class Snapshot(
        val level: Level,
        val coverDays: Int?,
        val signals: List<Signal>,
        val salesChangePct: Int?,
        val hasData: Boolean,
        val cash: Long = 0,
        val receivables: Long = 0,
        val payables: Long = 0,
        val stockValue: Long = 0,
        val expense30: Long = 0,
        val sales30: Long = 0,
        val prevSales30: Long = 0,
    )

    /**
     * [cash] is wallet plus bank; [stockValue] the goods and materials on hand, which with cash and
     * [receivables] make the assets; [payables] what the shop owes.
     */
    fun snapshot(
        cash: Long,
        receivables: Long,
        payables: Long,
        stockValue: Long,
        expense30: Long,
        sales30: Long,
        prevSales30: Long,
    ): Snapshot {
        val cover = if (expense30 > 0) (cash.coerceAtLeast(0) * 30 / expense30).coerceAtMost(COVER_CAP.toLong()).toInt() else null
        val change = if (prevSales30 > 0) ((sales30 - prevSales30) * 100 / prevSales30).toInt() else null
        val signals = buildList {
            // The debt tests nest; only the worst of them is told.
            when {
                payables > cash + receivables + stockValue -> add(Signal(Kind.NET_NEGATIVE, 0))
                payables > cash + receivables -> add(Signal(Kind.DEBT_OVER_CASH_AND_RECEIVABLE, 0))
                payables > cash -> add(Signal(Kind.DEBT_OVER_CASH, 0))
            }
            when {
                cover == null -> Unit
                cover < COVER_SHORT_DAYS -> add(Signal(Kind.COVER_SHORT, cover))
                cover < COVER_LOW_DAYS -> add(Signal(Kind.COVER_LOW, cover))
            }
            when {
                change == null -> Unit
                change <= -SALES_SWING_PCT -> add(Signal(Kind.SALES_DROP, -change))
                change >= SALES_SWING_PCT -> add(Signal(Kind.SALES_RISE, change))
            }
        }.sortedBy { if (it.kind.urgent) 0 else if (it.kind.watch) 1 else 2 }
        val level = when {
            signals.any { it.kind.urgent } -> Level.DANGER
            signals.any { it.kind.watch } -> Level.WATCH
            else -> Level.GOOD
        }
        return Snapshot(
            level, cover, signals, change,
            hasData = listOf(cash, receivables, payables, stockValue, expense30, sales30, prevSales30).any { it != 0L },
            cash = cash, receivables = receivables, payables = payables, stockValue = stockValue,
            expense30 = expense30, sales30 = sales30, prevSales30 = prevSales30,
        )
    }
}
