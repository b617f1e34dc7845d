package com.brarirex.ui.screens

import com.brarirex.data.entities.Order

/**
 * Helper class for contentType callback.
 */
private class ItemContentTypeLambda(
    private val contentType: (Order) -> Any?,
    private val items: List<Order>,
) : Function1<Int, Any?> {
    /**
     * Resolves the order at index, then defers to the supplied contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
