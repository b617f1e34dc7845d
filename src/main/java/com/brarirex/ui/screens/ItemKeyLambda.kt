package com.brarirex.ui.screens

import com.brarirex.data.entities.Order

/**
 * Maps an item index to the key of the item at that index.
 */
private class ItemKeyLambda(
    private val key: (Order) -> Any?,
    private val items: List<Order>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
