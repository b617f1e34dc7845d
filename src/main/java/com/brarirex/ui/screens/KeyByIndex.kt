/*
 * Maps a list index to the key of the sale at that position; an out-of-range index throws.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.FinishedSale

private class KeyByIndex(
    private val key: (FinishedSale) -> Any?,
    private val items: List<FinishedSale>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
