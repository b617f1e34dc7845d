/*
 * Gives every item a null content type, ignoring the item.
 */
package com.brarirex.ui.screens

object CustomersItemsDefaultContentType : (Any?) -> Void? {
    override fun invoke(item: Any?) = null
}
