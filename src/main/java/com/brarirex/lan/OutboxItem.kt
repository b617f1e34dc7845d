/*
 * Holds an outbox entry with its delivery bookkeeping, and converts it to a storable map, back
 * from one through parse, or to the trimmed wire form. toJson writes the keys that parse reads,
 * while toWire keeps only key, creation time, type and payload.
 */
package com.brarirex.lan

/** An item held in the local outbox, with its delivery state. */
data class OutboxItem(
    val key: String,
    val type: String,
    val payload: Map<String, Any?>,
    val summary: String,
    val createdAt: Long,
    val deviceId: String,
    val person: String,
    val state: OutboxState = OutboxState.PENDING,
    val attempts: Int = 0,
    val nextTryAt: Long = createdAt,      // earliest time of the next attempt
    val ack: AckStatus? = null,
    val reason: String = "",
    val doneAt: Long? = null
) {
    fun toWire(): OutboxWire = OutboxWire(key, createdAt, type, payload)

    /**
     * Any key renamed here must also be renamed in parse, or stored items stop reading back.
     */
    fun toJson(): Map<String, Any?> = mapOf(
        "key" to key, "type" to type, "p" to payload, "summary" to summary,
        "at" to createdAt, "device" to deviceId, "person" to person,
        "state" to state.name, "attempts" to attempts, "next" to nextTryAt,
        "ack" to ack?.name, "reason" to reason, "done" to doneAt
    )

    companion object {
        /** Returns null when the key, type, time or state is missing or invalid. */
        fun parse(o: Map<String, Any?>): OutboxItem? {
            val key = o.jStr("key") ?: return null
            val type = o.jStr("type") ?: return null
            return OutboxItem(
                key = key,
                type = type,
                payload = o.jObj("p") ?: emptyMap(),
                summary = o.jStr("summary") ?: "",
                createdAt = o.jLong("at") ?: return null,
                deviceId = o.jStr("device") ?: "",
                person = o.jStr("person") ?: "",
                state = runCatching { OutboxState.valueOf(o.jStr("state") ?: "") }.getOrNull() ?: return null,
                attempts = o.jInt("attempts") ?: 0,
                nextTryAt = o.jLong("next") ?: 0,
                ack = o.jStr("ack")?.let { runCatching { AckStatus.valueOf(it) }.getOrNull() },
                reason = o.jStr("reason") ?: "",
                doneAt = o.jLong("done")
            )
        }
    }
}
