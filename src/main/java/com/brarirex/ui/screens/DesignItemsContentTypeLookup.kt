/*
 * Maps a list index to the content type that the selector returns for that item, which may be
 * null.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.DesignItem

internal class DesignItemsContentTypeLookup(
    private val contentType: (DesignItem) -> Any?,
    private val items: List<DesignItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
