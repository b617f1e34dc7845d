/*
 * Converts a work line to and from a string-keyed map, using the same short keys in both
 * directions so toJson output parses back into an equal line.
 */
package com.brarirex.lan

/** One piece of work in hand, as sent over the wire. */
data class WorkLine(
    val id: Long,
    val orderCode: String,
    val designCode: String,
    val qty: Int,
    val unitWage: Long,
    val createdAt: Long,
) {
    fun toJson(): Map<String, Any> = mapOf(
        "id" to id, "order" to orderCode, "design" to designCode,
        "qty" to qty, "wage" to unitWage, "at" to createdAt,
    )
    companion object {
        fun parse(o: Map<String, Any?>): WorkLine? {
            // A line without a readable id is rejected, while every other missing field falls back
            // to an empty string or zero.
            val id = jLong(o, "id") ?: return null
            return WorkLine(
                id = id,
                orderCode = (jStr(o, "order") ?: "").cap(40),
                designCode = (jStr(o, "design") ?: "").cap(40),
                qty = jInt(o, "qty") ?: 0,
                unitWage = jLong(o, "wage") ?: 0,
                createdAt = jLong(o, "at") ?: 0,
            )
        }
    }
}
