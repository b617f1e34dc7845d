package com.brarirex.ui.screens

// Maps a lazy list index to the key of the item at that position.
class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws, so pass the list the lazy list renders.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
