package com.brarirex.data

/** Which ledger rows still count toward a customer's balance. */
object CustomerCredit {
    /** A customer's ledger row; [refType] "ORDER" rows point at an order code in [refId]. */
    data class Row(val refType: String, val refId: String, val debit: Long, val credit: Long, val at: Long)

    /**
     * Keeps rows that point at no order, and rows whose order code is still among [openOrders],
     * so the charges and deposits of a deleted order drop out.
     */
    fun recognized(rows: List<Row>, openOrders: Set<String>): List<Row> =
        rows.filter { it.refType != "ORDER" || it.refId in openOrders }
}
