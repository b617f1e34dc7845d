package com.brarirex.ui.screens

/**
 * Operations on a stock item.
 */
internal enum class ItemOp { RECEIVE, ISSUE, COUNT, ALERT, RENAME }
