package com.brarirex.data.dao

/** Pieces ordered of one design title. */
data class DesignProduction(val title: String, val total: Int)
