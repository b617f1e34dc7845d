package com.brarirex.ui.screens

import com.brarirex.ui.vm.SewnGroup

/**
 * Adapts a per-group content type to an index lookup. A null result passes through.
 */
private class SewingGroupContentType(
    private val contentType: (SewnGroup) -> Any?,
    private val items: List<SewnGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
