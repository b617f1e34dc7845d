package com.brarirex.ui.screens

    class ItemKeyLambda(
        private val key: (Any?) -> Any,
        private val items: List<Any?>
    ): (Int) -> Any {

        /**
         * Index must be within items; out of range throws IndexOutOfBoundsException.
         */
        override fun invoke(index: Int): Any {
            return key(items[index])
        }
    }
