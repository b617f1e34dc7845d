package com.brarirex.selftest

/**
 * One production run of [qty] pairs. Sewn slices are appended with their
 * unit wage; [send] moves pairs into review and [approve] stores them,
 * moving the value returned by `depositValue` from WIP into stock.
 */
class PartialRun(
    val qty: Int,
    val fixedCost: Long,
    private val readyToSend: (qty: Int, sewnTotal: Int, inReview: Int, stored: Int) -> Int,
    private val depositValue: (qty: Int, stored: Int, batch: Int, fixedCost: Long, sewnCost: Long, sewn: List<PfSewn>, storedCost: Long) -> Long,
) {
    private val sewn = mutableListOf<PfSewn>()
    private var clock = 0L

    var inReview = 0
        private set
    var stored = 0
        private set
    var storedCost = 0L
        private set
    var sewnCost = 0L
        private set
    /**
     * WIP starts at the fixed cost; wages add to it and each approval subtracts the deposited
     * value.
     */
    var wip = fixedCost
        private set

    var status = "SEWING"
        private set
    var stockQty = 0
        private set
    var stockValue = 0L
        private set

    fun sew(n: Int, unitWage: Long) {
        // clock++ gives each slice a distinct doneAt that grows with call order.
        sewn += PfSewn(n, unitWage, clock++)
        sewnCost += n * unitWage
        wip += n * unitWage
    }

    /** Adds a rework wage to the sewn cost and WIP unless the run is fully stored. */
    fun reworkWage(amount: Long) {
        if (amount > 0 && status != "STORED") {
            sewnCost += amount
            wip += amount
        }
    }

    /** Moves the pairs `readyToSend` allows into review; false if not sewing or none are ready. */
    fun send(): Boolean {
        if (status != "SEWING") return false
        val sewnTotal = sewn.sumOf { it.qty }
        val n = readyToSend(qty, sewnTotal, inReview, stored)
        if (n <= 0) return false
        inReview += n
        status = "REVIEW"
        return true
    }

    fun approve(): Int {
        if (status != "REVIEW") return 0
        // Capped at pairs not yet stored, so stored never exceeds qty.
        val n = minOf(inReview, qty - stored)
        if (n <= 0) return 0
        // toList() passes a copy, so depositValue cannot alter the sewn slices.
        val value = depositValue(qty, stored, n, fixedCost, sewnCost, sewn.toList(), storedCost)
        stockQty += n
        stockValue += value
        wip -= value
        stored += n
        storedCost += value
        // Review pairs beyond the cap are dropped here, not carried over.
        inReview = 0
        status = if (stored >= qty) "STORED" else "SEWING"
        return n
    }

    fun reject() {
        // The next send recomputes readiness with inReview back at zero.
        inReview = 0
        status = "SEWING"
    }
}
