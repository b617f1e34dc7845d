package com.brarirex.ui.screens

// Default per-item lambda for lazy list items: always yields null
internal val nullItemKey: (Any?) -> Any? = { null }
