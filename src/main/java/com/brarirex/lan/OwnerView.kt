/*
 * Converts the owner view between a decoded key-value map and typed lists: parse builds it from
 * the map and toJson writes it back under the same keys. Each line type converts itself, and
 * entries whose own parse returns null are dropped rather than failing the whole view.
 */
package com.brarirex.lan

// Lists and counts shown in the owner view; parse caps incoming list sizes
// and truncates names in "inside" to 80 characters.
data class OwnerView(
    val pending: List<RequestLine>,
    val dueToday: List<OrderLine>,
    val overdue: List<OrderLine>,
    val createdToday: List<OrderLine>,
    val openOrders: List<OrderLine>,
    val openCount: Int,
    val readyCount: Int,
    val insideNow: List<String>,
    val debtToday: List<DebtLine>,
) {
    /**
     * Keys match the ones parse reads, so a view survives a round trip, though openOrders travels
     * under the key "open".
     */
    fun toJson(): Map<String, Any> = mapOf(
        "pending" to pending.map { it.toJson() },
        "dueToday" to dueToday.map { it.toJson() },
        "overdue" to overdue.map { it.toJson() },
        "createdToday" to createdToday.map { it.toJson() },
        "open" to openOrders.map { it.toJson() },
        "openCount" to openCount,
        "readyCount" to readyCount,
        "inside" to insideNow,
        "debtToday" to debtToday.map { it.toJson() },
    )

    companion object {
        // The cap is applied to the raw entries before parsing, so entries that parse to null
        // still use up slots.
        private fun orders(o: Map<String, Any?>, k: String): List<OrderLine> =
            o.jObjects(k).take(HubProtocol.SNAPSHOT_ORDER_LINES).mapNotNull(OrderLine::parse)

        // Counts become 0 when jInt returns null and are taken as sent, not compared with list
        // lengths.
        fun parse(o: Map<String, Any?>): OwnerView = OwnerView(
            pending = o.jObjects("pending").take(300).mapNotNull(RequestLine::parse),
            dueToday = orders(o, "dueToday"),
            overdue = orders(o, "overdue"),
            createdToday = orders(o, "createdToday"),
            openOrders = orders(o, "open"),
            openCount = o.jInt("openCount") ?: 0,
            readyCount = o.jInt("readyCount") ?: 0,
            insideNow = o.jStrings("inside").take(200).map { it.cap(80) },
            debtToday = o.jObjects("debtToday").take(HubProtocol.SNAPSHOT_DEBT_LINES).mapNotNull(DebtLine::parse),
        )
    }
}
