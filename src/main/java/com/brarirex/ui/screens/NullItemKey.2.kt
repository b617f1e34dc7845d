package com.brarirex.ui.screens

    /**
     * Key function that ignores its argument and always returns null.
     */
    object NullItemKey: (Any?) -> Void? {
        override fun invoke(p1: Any?): Void? {
            return null
        }
    }
