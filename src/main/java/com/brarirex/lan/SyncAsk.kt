/*
 * Converts a phone's sync request to and from a JSON-shaped map: toJson writes it under protocol
 * version 2, and parse rebuilds it, rejecting the whole request on a missing phoneNow, too many
 * outbox entries or any bad entry.
 */
package com.brarirex.lan

/**
 * The phone's sync request: its cursor plus the outbox of pending entries.
 */
data class SyncAsk(
    val phoneNow: Long,
    val cursor: String,
    val outbox: List<OutboxWire>,
    val appVersion: String,
    val platform: String,
) {
    fun toJson(): Map<String, Any?> = mapOf(
        "v" to 2,
        "phoneNow" to phoneNow,
        "cursor" to cursor,
        "outbox" to outbox.map { it.toJson() },
        "app" to appVersion,
        "platform" to platform,
    )

    companion object {
        fun parse(o: Map<String, Any?>): SyncAsk? {
            // A missing outbox counts as empty.
            val items = jList(o, "outbox") ?: emptyList()
            if (items.size > HubProtocol.MAX_OUTBOX_PER_SYNC) return null
            // One non-object or unparseable entry makes parse return null for the whole request.
            val outbox = items.map { raw -> OutboxWire.parse(LanJson.asObject(raw) ?: return null) ?: return null }
            // A missing cursor, app or platform becomes empty before cap limits it.
            return SyncAsk(
                phoneNow = jLong(o, "phoneNow") ?: return null,
                cursor = cap(jStr(o, "cursor").orEmpty(), 64),
                outbox = outbox,
                appVersion = cap(jStr(o, "app").orEmpty(), 24),
                platform = cap(jStr(o, "platform").orEmpty(), 20),
            )
        }
    }
}
