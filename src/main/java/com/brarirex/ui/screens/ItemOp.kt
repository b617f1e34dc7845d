package com.brarirex.ui.screens

/**
 * Operations on a stock item; file-private, so only this file sees them.
 */
private enum class ItemOp { RECEIVE, ISSUE, COUNT, ALERT, RENAME }
