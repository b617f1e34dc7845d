package com.brarirex.ui.screens

// Maps a lazy list index to the key of the item at that position
internal fun <T> itemKeyLookup(key: (T) -> Any, items: List<T>): (Int) -> Any = { index -> key(items[index]) }
