package com.brarirex.ui.screens

/**
 * Helper class for contentType callback.
 */
internal class ItemContentTypeByIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Resolves the item at index, then defers to the supplied contentType.
     * Result may be null; index must be a valid items position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
