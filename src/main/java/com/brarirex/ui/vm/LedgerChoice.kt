package com.brarirex.ui.vm

/** What becomes of this device's own ledger when it links to the workshop computer. */
enum class LedgerChoice {
    /** A linked worker device; its ledger moved to the workshop computer, whose licence it follows. */
    MOVE,
    /** Stays on its own with its own ledger. */
    SEPARATE,
    /** A linked worker device that keeps its own ledger and licence. */
    JOIN,
}
