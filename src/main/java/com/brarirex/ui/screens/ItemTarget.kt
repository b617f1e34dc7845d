package com.brarirex.ui.screens

import com.brarirex.data.entities.MaterialStock

/**
 * Pairs a stock item with the operation chosen for it.
 */
internal data class ItemTarget(val item: MaterialStock, val op: ItemOp)
