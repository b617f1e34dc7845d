package com.brarirex.ui.vm

import com.brarirex.data.entities.DesignItem
import kotlinx.coroutines.flow.update

/** Adds the design to the master catalog and selects it. */
internal suspend fun ProductionViewModel.addDesignToCatalog(title: String, code: String) {
    val t = title.trim()
    // Blank titles are ignored; the trimmed title is stored and selected.
    if (t.isBlank()) return
    repo.addDesign(DesignItem(title = t, code = code.trim()))
    _ui.update { it.copy(title = t) }
}
