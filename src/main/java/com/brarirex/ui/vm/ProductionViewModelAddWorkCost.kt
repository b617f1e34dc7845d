package com.brarirex.ui.vm

import com.brarirex.data.entities.WorkCost
import kotlinx.coroutines.flow.update

/** Add to catalog + add as line in one go. */
internal suspend fun ProductionViewModel.addWorkCost(title: String, price: Long) {
    val t = title.trim()
    // A negative price becomes 0 and is rejected below.
    val p = price.coerceAtLeast(0)
    if (t.isBlank() || p <= 0) return
    val existing = workCosts.value.firstOrNull { it.title.equals(t, ignoreCase = true) }
    // Deduplicate case-insensitively: "sifon" and "Sifon" are the same work.
    if (existing == null) repo.insertWorkCost(WorkCost(0, t, p))
    // An existing catalog entry's title and price win over the typed ones.
    val useTitle = existing?.title ?: t
    val useRate = existing?.price ?: p
    // A title is added to the work lines at most once.
    _ui.update { s ->
        if (s.workItems.any { it.title == useTitle }) s
        else s.copy(workItems = s.workItems + WorkLine(useTitle, useRate))
    }
}
