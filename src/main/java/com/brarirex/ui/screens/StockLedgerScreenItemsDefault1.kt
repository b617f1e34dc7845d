package com.brarirex.ui.screens

// Default content type for list items: none.
val StockLedgerScreenItemsDefault1: (Any?) -> Nothing? = { null }
