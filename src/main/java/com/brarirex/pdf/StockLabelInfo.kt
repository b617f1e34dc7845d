package com.brarirex.pdf

/** Product info for a stock label: name, size and the code encoded in its QR. */
data class StockLabelInfo(val name: String, val size: String, val code: String)
