/*
 * Does the same lookup as ContentTypeByIndex: invoke reads items[index] and passes that sale to
 * contentType.
 */
package com.brarirex.ui.screens

import com.brarirex.data.entities.FinishedSale

private class ContentTypeByIndexAlt(
    private val contentType: (FinishedSale) -> Any?,
    private val items: List<FinishedSale>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
