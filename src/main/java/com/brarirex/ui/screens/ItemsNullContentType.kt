package com.brarirex.ui.screens

// Default content type for lazy list items: none.
val ItemsNullContentType: (Any?) -> Nothing? = { null }
