/*
 * Turns an index into a key by calling key on that list element.
 */
package com.brarirex.ui.screens

class CustomersItemsKeyByIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
