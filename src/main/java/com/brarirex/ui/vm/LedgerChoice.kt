package com.brarirex.ui.vm

/**
 * What a linking device does with its own ledger: [MOVE] hands it to the workshop computer,
 * [JOIN] works on the workshop's ledger and leaves its own aside, [SEPARATE] keeps working alone.
 */
enum class LedgerChoice { MOVE, JOIN, SEPARATE }
