package com.brarirex.selftest

// `contentW` is the usable content width of the page.
data class PaperSpec(
    val label: String,
    val contentW: Int,
    val cellTextSize: Float,
    val columnTitles: List<String>,
    val columnWidths: List<Float>,
)
