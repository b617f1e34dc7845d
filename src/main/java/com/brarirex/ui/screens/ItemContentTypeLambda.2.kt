package com.brarirex.ui.screens

    class ItemContentTypeLambda(
        private val contentType: (Any?) -> Any?,
        private val items: List<Any?>
    ): (Int) -> Any? {

        /**
         * Result may be null; index must be a valid items position.
         */
        override fun invoke(index: Int): Any? {
            return contentType(items[index])
        }
    }
