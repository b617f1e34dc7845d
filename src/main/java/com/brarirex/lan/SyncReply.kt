/*
 * Converts a hub's sync answer to and from a JSON-style map. toJson writes fixed keys, nesting
 * device and hub details under their own objects. parse reads those keys back and returns null
 * whenever a required part is missing or malformed.
 */
package com.brarirex.lan

/**
 * The hub's answer to a sync. [snapshot] is null when nothing changed
 * (`unchanged`).
 */
data class SyncReply(
    val serverTime: Long,
    val acks: List<Ack>,
    val cursor: String,
    /** null when the client is already up to date. */
    val snapshot: HubSnapshot?,
    val licenceState: String?,
    val licenceWritable: Boolean,

    /** The hub's own account of this device's identity. */
    val role: HubRole,
    val person: String,
    val deviceName: String,

    val hubId: String,
    val hubName: String,
    val hubVersion: String,
    /** Addresses the hub offers. */
    val addresses: List<String>,
) {
    /**
     * Always writes ok as true, which parse requires before reading anything else.
     */
    fun toJson(): Map<String, Any?> = buildMap {
        put("ok", true)
        put("serverTime", serverTime)
        put("acks", acks.map { it.toJson() })
        put("cursor", cursor)
        // The unchanged flag is derived from the snapshot being null, so parse can tell an
        // up-to-date reply from a missing snapshot.
        put("unchanged", snapshot == null)
        snapshot?.let { put("snapshot", it.toJson()) }
        // When licenceState is null, licence is written as null and licenceWritable is dropped, so
        // parse then defaults writable to true.
        put("licence", licenceState?.let {
            mapOf(
                "state" to it,
                "writable" to licenceWritable,
            )
        })
        put("device", mapOf(
            "role" to role.wire,
            "person" to person,
            "name" to deviceName,
        ))
        put("hub", mapOf(
            "id" to hubId,
            "name" to hubName,
            "version" to hubVersion,
            "addresses" to addresses,
        ))
    }

    companion object {
        /** null = not a valid reply. */
        fun parse(o: Map<String, Any?>): SyncReply? {
            if (o.jBool("ok") != true) return null
            val device = o.jObj("device") ?: return null
            val hub = o.jObj("hub") ?: return null
            // An unrecognised role rejects the whole reply, because the snapshot is parsed with
            // that role.
            val role = HubRole.of(device.jStr("role")) ?: return null
            val unchanged = o.jBool("unchanged") == true
            // When unchanged is absent or false, a missing or unparseable snapshot rejects the
            // reply instead of counting as unchanged.
            val snapshot = if (unchanged) null
            else HubSnapshot.parse(o.jObj("snapshot") ?: return null, role)
                ?: return null
            val licence = o.jObj("licence")
            // Only serverTime and hub id are required here. Missing optional strings become empty
            // before cap, and acks that Ack.parse rejects are skipped.
            return SyncReply(
                serverTime = o.jLong("serverTime") ?: return null,
                acks = o.jObjects("acks").mapNotNull { Ack.parse(it) },
                cursor = o.jStr("cursor").orEmpty().cap(64),
                snapshot = snapshot,
                licenceState = licence?.jStr("state")?.cap(24),
                licenceWritable = licence?.jBool("writable") ?: true,
                role = role,
                person = device.jStr("person").orEmpty().cap(80),
                deviceName = device.jStr("name").orEmpty().cap(60),
                hubId = hub.jStr("id")?.cap(64) ?: return null,
                hubName = hub.jStr("name").orEmpty().cap(80),
                hubVersion = hub.jStr("version").orEmpty().cap(24),
                // Only private addresses are accepted, at most 8.
                addresses = hub.jStrings("addresses").filter { HostAddress.isPrivate(it) }.take(8),
            )
        }
    }
}
