/*
 * Maps a list index to the key that the given selector returns for that item.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.DesignItem

internal class DesignItemsKeyLookup(
    private val key: (DesignItem) -> Any,
    private val items: List<DesignItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
