package com.brarirex.ui.screens

/**
 * One master row: plain data with its id, display label and editable values.
 */
data class MasterRow(
    val id: Long,
    val label: String,
    val editValue: String,
    val editValue2: String? = null,
    val accountName: String? = null,
)
