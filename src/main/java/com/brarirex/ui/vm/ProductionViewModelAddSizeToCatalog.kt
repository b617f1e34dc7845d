package com.brarirex.ui.vm

import com.brarirex.data.entities.SizeItem
import kotlinx.coroutines.flow.update

/** Adds a size to the master catalog and selects it. */
internal suspend fun ProductionViewModel.addSizeToCatalog(title: String) {
    val t = title.trim()
    // Blank titles are ignored, so nothing is stored or selected.
    if (t.isBlank()) return
    repo.addSize(SizeItem(title = t))
    _ui.update { it.copy(sizeTitle = t) }
}
