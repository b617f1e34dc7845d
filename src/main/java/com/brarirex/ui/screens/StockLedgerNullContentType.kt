package com.brarirex.ui.screens

// Default content type for list items: none.
val StockLedgerNullContentType: (Any?) -> Nothing? = { null }
