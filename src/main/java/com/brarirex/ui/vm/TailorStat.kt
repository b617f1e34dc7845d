package com.brarirex.ui.vm

/** Per-tailor roll-up of finished orders, finished pieces and earnings. */
data class TailorStat(val label: String, val ordersDone: Int, val piecesDone: Int, val earned: Long)
