package com.brarirex.ui.screens

import com.brarirex.data.entities.SewingAssignment

/**
 * Adapts a per-assignment key to an index lookup. An index outside items throws.
 */
private class SewingAssignmentItemKey(
    private val key: (SewingAssignment) -> Any,
    private val items: List<SewingAssignment>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
