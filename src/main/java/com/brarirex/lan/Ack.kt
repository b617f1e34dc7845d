/*
 * Converts a keyed delivery receipt to and from a map, with parse reading back what toJson writes.
 */
package com.brarirex.lan

/** Delivery receipt for one keyed message. */
data class Ack(val key: String, val status: AckStatus, val reason: String = "", val ref: Long = 0L) {
    fun toJson(): Map<String, Any?> = mapOf("key" to key, "status" to status.name, "reason" to reason, "ref" to ref)

    companion object {
        fun parse(o: Map<String, Any?>): Ack? {
            val key = o.jStr("key")?.cap(64) ?: return null
            // A missing or unknown status name makes valueOf throw, which runCatching turns into a
            // null receipt.
            val status = runCatching { AckStatus.valueOf(o.jStr("status").orEmpty()) }.getOrNull() ?: return null
            return Ack(key, status, o.jStr("reason").orEmpty().cap(300), o.jLong("ref") ?: 0L)
        }
    }
}
