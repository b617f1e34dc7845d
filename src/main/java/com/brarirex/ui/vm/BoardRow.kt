package com.brarirex.ui.vm

/** One line of the wall board: who sews which order, for how many days, and when it is due. */
data class BoardRow(
    val tailor: String,
    val orderCode: String,
    val design: String,
    val qty: Int,
    val days: Int,
    /** Whole days until the due date; null when the order has none. */
    val dueIn: Int?,
)
