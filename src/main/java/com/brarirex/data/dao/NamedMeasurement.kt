package com.brarirex.data.dao

/** A customer measurement joined with the customer's name. */
data class NamedMeasurement(val customerName: String, val label: String, val value: String, val updatedAt: Long)
