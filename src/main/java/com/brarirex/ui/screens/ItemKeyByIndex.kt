package com.brarirex.ui.screens

/**
 * Maps an item index to the key of the item at that index.
 */
internal class ItemKeyByIndex<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * The index must lie within items, or the list lookup throws.
     * Index must be within items; out of range throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
