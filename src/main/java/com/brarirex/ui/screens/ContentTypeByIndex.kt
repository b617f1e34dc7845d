/*
 * Wraps a per-sale content-type function as an index-based lookup over a fixed list; invoke throws
 * if the index is out of range.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.FinishedSale

private class ContentTypeByIndex(
    private val contentType: (FinishedSale) -> Any?,
    private val items: List<FinishedSale>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
