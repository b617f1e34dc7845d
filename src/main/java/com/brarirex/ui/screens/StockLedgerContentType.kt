package com.brarirex.ui.screens

// Maps a list index to the content type of the item at that index.
class StockLedgerContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  /**
   * index must lie within items; otherwise get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
