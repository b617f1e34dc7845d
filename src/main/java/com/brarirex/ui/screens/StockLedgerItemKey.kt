package com.brarirex.ui.screens

// Maps a list index to the key of the item at that index.
class StockLedgerItemKey(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : (Int) -> Any {
  /**
   * index must lie within items; otherwise get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
