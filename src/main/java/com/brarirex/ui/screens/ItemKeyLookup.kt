package com.brarirex.ui.screens

import com.brarirex.ui.vm.PayrollRow

// Maps a lazy list index to the key of the item at that position
internal fun <T> itemKeyLookup(key: (T) -> Any, items: List<T>): (Int) -> Any = { index -> key(items[index]) }


/**
 * Maps a list index to that row's key. The index must be within items, or items[index] throws.
 */
internal class ItemKeyLookup(
    private val items: List<PayrollRow>,
    private val key: (PayrollRow) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
