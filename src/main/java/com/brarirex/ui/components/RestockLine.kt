package com.brarirex.ui.components

import com.brarirex.data.ProductInsights
import com.brarirex.ui.format.fa

/** "name (size) — N left, enough for D days; make M". */
fun restockLine(row: ProductInsights.Row): String = buildString {
    append(row.name)
    if (row.size.isNotBlank()) append(" (").append(row.size).append(")")
    append(" — ").append(fa(row.qty)).append(" عدد مانده")
    row.coverDays?.let { append("، بسِ ").append(fa(it)).append(" روز فروش") }
    append("؛ ").append(fa(row.suggestedMake)).append(" عدد بدوزید")
}
