package com.brarirex.ui.screens

// Default per-item lambda for lazy list items: always yields null
internal val nullItemKey: (Any?) -> Any? = { null }

/**
 * Key function that ignores its argument and always returns null.
 */
object NullItemKey: (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
