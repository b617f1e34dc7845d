package com.brarirex.data

/**
 * The finished-goods shelf against its sales: best-sellers about to run out, and pieces that
 * have not sold for [DEAD_DAYS] days.
 */
object ProductInsights {

    /** Stock wanted on the shelf, in days of sales. */
    const val TARGET_DAYS = 14

    /** No sale for this many days makes a piece dead stock. */
    const val DEAD_DAYS = 60

    private const val DAY = 24L * 60 * 60 * 1000

    data class Stock(val name: String, val size: String, val qty: Int, val totalValue: Long, val updatedAt: Long)

    /** [qty] is net of returns. */
    data class Sale(val name: String, val size: String, val qty: Int, val at: Long)

    /** [coverDays]: days the shelf lasts at the 30-day pace; null with no sale in 30 days. */
    data class Row(
        val name: String,
        val size: String,
        val qty: Int,
        val coverDays: Int?,
        val suggestedMake: Int,
        val sold30: Int = 0,
        val value: Long = 0,
    )

    data class Summary(val restock: List<Row>, val dead: List<Row>, val deadValue: Long) {
        fun isNotEmpty(): Boolean = restock.isNotEmpty() || dead.isNotEmpty()
    }

    fun analyze(stock: List<Stock>, sales: List<Sale>, at: Long): Summary {
        val byKey = sales.groupBy { PriceAdvisor.key(it.name, it.size) }
        val shelf = stock.associateBy { PriceAdvisor.key(it.name, it.size) }
        // A piece sold out may have no shelf row left; it still counts, with nothing on hand.
        val keys = shelf.keys + byKey.keys
        val rows = keys.map { k ->
            val s = shelf[k]
            val sold = byKey[k].orEmpty()
            val sold30 = sold.filter { it.at in (at - 30 * DAY + 1)..at }.sumOf { it.qty }
            val qty = s?.qty ?: 0
            val cover = if (sold30 > 0) (qty.coerceAtLeast(0).toLong() * 30 / sold30).toInt() else null
            val target = (sold30.toLong() * TARGET_DAYS + 29) / 30
            Pair(
                Row(
                    name = s?.name ?: sold.first().name,
                    size = s?.size ?: sold.first().size,
                    qty = qty,
                    coverDays = cover,
                    suggestedMake = (target - qty).coerceAtLeast(0).toInt(),
                    sold30 = sold30,
                    value = s?.totalValue ?: 0,
                ),
                // Never sold: the age counts from the last change of the shelf row.
                sold.maxOfOrNull { it.at } ?: s?.updatedAt ?: at,
            )
        }
        val restock = rows
            .filter { (r, _) -> r.sold30 > 0 && (r.coverDays ?: 0) < TARGET_DAYS && r.suggestedMake > 0 }
            .map { it.first }
            .sortedBy { it.coverDays }
        val dead = rows
            .filter { (r, last) -> r.qty > 0 && at - last >= DEAD_DAYS * DAY }
            .map { it.first }
            .sortedByDescending { it.value }
        return Summary(restock, dead, dead.sumOf { it.value })
    }
}
