/*
 * Holds one order record and converts it to and from a JSON-style map, storing the two timestamps
 * under the short keys due and at.
 */
package com.brarirex.lan

data class OrderLine(
    val code: String,
    val customer: String,
    val stage: String,
    val dueDate: Long,
    val createdAt: Long
) {
    fun toJson(): Map<String, Any> = mapOf(
        "code" to code,
        "customer" to customer,
        "stage" to stage,
        "due" to dueDate,
        "at" to createdAt
    )

    companion object {
        fun parse(o: Map<String, Any?>): OrderLine? {
            // A missing code rejects the whole record with null; other missing fields default to
            // empty strings or 0L, and strings pass through cap with limits 40 or 80.
            val code = o.jStr("code")?.cap(40) ?: return null
            return OrderLine(
                code,
                customer = (o.jStr("customer") ?: "").cap(80),
                stage = (o.jStr("stage") ?: "").cap(40),
                dueDate = o.jLong("due") ?: 0L,
                createdAt = o.jLong("at") ?: 0L
            )
        }
    }
}
