package com.brarirex.ui.vm

/** The owner's key numbers on the home screen. */
data class HomeSummary(
    val materialTypes: Int = 0,
    val materialValue: Long = 0,
    val lowStock: Int = 0,
    val activeOrders: Int = 0,
    val inStock: Int = 0,
    val finishedUnits: Int = 0,
    val wallet: Long = 0,
    val bank: Long = 0,
    val profit: Long = 0,
    val inCutting: Int = 0,
    val inSewing: Int = 0,
    val inReview: Int = 0,
    val stuckOrders: Int = 0,
)
