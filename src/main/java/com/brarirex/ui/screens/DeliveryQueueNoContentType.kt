package com.brarirex.ui.screens

// Item lambda that yields null for every item.
internal object DeliveryQueueNoContentType : (Any?) -> Any? {
    /**
     * The argument is never read, so a null or any other item returns null.
     */
    override fun invoke(item: Any?): Any? = null
}
