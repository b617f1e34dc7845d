/*
 * Keeps the phone's pairing with one hub in the settings file "hub_link", with the 32-byte device
 * key held apart in a SecretStore under SECRET_NAME. save writes the key first, then the grant's
 * fields, and DEVICE_ID last. Because paired and cred both test DEVICE_ID, the link counts as
 * paired only after the other fields are written. Later syncs refresh the hub's details through
 * saveReply, and the snapshot, cursor, clock offset and outbox through their own setters; forget
 * drops the key and the link fields.
 */
package com.brarirex.lan

import com.brarirex.prefs.Settings

/**
 * Everything the phone remembers about its link to a hub. The device key is a
 * secret and lives in [SecretStore]; the rest is plain settings.
 */
object HubLinkPrefs {
    private const val FILE = "hub_link"
    private const val HUB_ID = "hub_id"
    private const val HUB_NAME = "hub_name"
    private const val HUB_VERSION = "hub_version"
    private const val DEVICE_ID = "device_id"
    private const val DEVICE_NAME = "device_name"
    private const val ROLE = "role"
    private const val PERSON = "person"
    private const val HOST = "host"
    private const val ALTS = "alternatives"
    private const val PORT = "port"
    private const val OFFSET = "clock_offset"
    private const val CURSOR = "cursor"
    private const val SNAPSHOT = "snapshot"
    private const val LAST_SYNC = "last_sync"
    private const val OUTBOX = "outbox"
    private const val OUTBOX_BAD = "outbox_damaged"

    const val SECRET_NAME = "khayatyar.hub.device-key"

    fun paired(s: Settings): Boolean = s.getString(FILE, DEVICE_ID).isNotBlank()

    /**
     * Returns null unless there is a non-blank device id, a store, a stored key of exactly 32
     * bytes, and a role string matching a HubRole wire; a pairing saved with no role stores "" and
     * so yields no credential.
     */
    fun cred(s: Settings, store: SecretStore?): DeviceCred? {
        val id = s.getString(FILE, DEVICE_ID).ifBlank { return null }
        val key = store?.get(SECRET_NAME)?.takeIf { it.size == 32 } ?: return null
        return DeviceCred(
            deviceId = id,
            key = key,
            hubId = s.getString(FILE, HUB_ID),
            hubName = s.getString(FILE, HUB_NAME),
            role = HubRole.of(s.getString(FILE, ROLE)) ?: return null,
            person = s.getString(FILE, PERSON),
        )
    }

    /** Save a completed pairing. The key must reach secure storage first; if
     *  that fails nothing is kept. */
    fun save(s: Settings, store: SecretStore?, grant: PairGrant, host: String, deviceName: String): Boolean {
        val key = grant.deviceKey ?: return false
        // A null store or a failed put returns false before any setting is touched, so the fields
        // already stored stay as they were.
        if (store?.put(SECRET_NAME, key) != true) return false
        s.putString(FILE, HUB_ID, grant.hubId)
        s.putString(FILE, HUB_NAME, grant.hubName)
        s.putString(FILE, ROLE, grant.role?.wire ?: "")
        s.putString(FILE, PERSON, grant.person)
        s.putString(FILE, HOST, host)
        s.putString(FILE, ALTS, grant.addresses.joinToString(","))
        s.putLong(FILE, PORT, grant.port.toLong())
        // A new pairing starts with zero clock offset and an empty cursor and snapshot, so a
        // previous hub's values are not reused.
        s.putLong(FILE, OFFSET, 0)
        s.putString(FILE, CURSOR, "")
        s.putString(FILE, SNAPSHOT, "")
        s.putString(FILE, DEVICE_NAME, deviceName)
        // A grant without a device id stores "", which leaves paired false and cred null even
        // though save returns true.
        s.putString(FILE, DEVICE_ID, grant.deviceId ?: "")
        return true
    }

    fun forget(s: Settings, store: SecretStore?) {
        // PORT, OUTBOX and OUTBOX_BAD are not in the removal lists, so they remain after forget;
        // the next save overwrites PORT.
        store?.remove(SECRET_NAME)
        listOf(DEVICE_ID, HUB_ID, HUB_NAME, HUB_VERSION, ROLE, PERSON, HOST, ALTS,
            CURSOR, SNAPSHOT, DEVICE_NAME).forEach { s.remove(FILE, it) }
        s.remove(FILE, OFFSET); s.remove(FILE, LAST_SYNC)
    }

    fun hubName(s: Settings): String = s.getString(FILE, HUB_NAME)
    fun hubVersion(s: Settings): String = s.getString(FILE, HUB_VERSION)
    fun role(s: Settings): HubRole? = HubRole.of(s.getString(FILE, ROLE))
    fun person(s: Settings): String = s.getString(FILE, PERSON)
    fun deviceName(s: Settings): String = s.getString(FILE, DEVICE_NAME)
    fun host(s: Settings): String = s.getString(FILE, HOST)
    /**
     * Example: "a, ,b" gives ["a", "b"]; an empty setting gives an empty list, because its single
     * "" piece is filtered out.
     */
    fun alternatives(s: Settings): List<String> =
        s.getString(FILE, ALTS).split(",").map { it.trim() }.filter { it.isNotEmpty() }
    /**
     * A missing setting or a stored value outside 1..65535, such as 0 or 70000, falls back to
     * HubProtocol.PORT (8797).
     */
    fun port(s: Settings): Int = s.getLong(FILE, PORT, HubProtocol.PORT.toLong()).toInt().let { if (it in 1..65535) it else HubProtocol.PORT }
    fun offset(s: Settings): Long = s.getLong(FILE, OFFSET, 0)
    fun cursor(s: Settings): String = s.getString(FILE, CURSOR)
    fun lastSync(s: Settings): Long? = s.getLong(FILE, LAST_SYNC, 0).takeIf { it > 0 }

    fun setHost(s: Settings, host: String) = s.putString(FILE, HOST, host)
    fun setOffset(s: Settings, ms: Long) = s.putLong(FILE, OFFSET, ms)

    fun saveSnapshot(s: Settings, snapshot: HubSnapshot, cursor: String) {
        s.putString(FILE, SNAPSHOT, LanJson.write(snapshot.toJson()))
        s.putString(FILE, CURSOR, cursor)
    }

    /**
     * HubSnapshot.parse takes the role, so an unknown role gives null, as does text that does not
     * parse as a JSON object.
     */
    fun snapshot(s: Settings): HubSnapshot? {
        val role = role(s) ?: return null
        val obj = LanJson.parseObject(s.getString(FILE, SNAPSHOT)) ?: return null
        return HubSnapshot.parse(obj, role)
    }

    fun saveReply(s: Settings, r: SyncReply, at: Long) {
        s.putLong(FILE, LAST_SYNC, at)
        s.putString(FILE, HUB_NAME, r.hubName)
        s.putString(FILE, HUB_VERSION, r.hubVersion)
        s.putString(FILE, ROLE, r.role.wire)
        s.putString(FILE, PERSON, r.person)
        // An empty address list leaves the stored alternatives as they were instead of clearing
        // them.
        if (r.addresses.isNotEmpty()) s.putString(FILE, ALTS, r.addresses.joinToString(","))
    }

    fun outbox(s: Settings): List<OutboxItem> {
        val raw = s.getString(FILE, OUTBOX)
        val parsed = Outbox.decode(raw)
        if (parsed != null) return parsed
        // Damaged data is set aside under its own key rather than deleted.
        s.putString(FILE, OUTBOX_BAD, raw)
        // Each failed decode overwrites OUTBOX_BAD, so only the latest damaged text is kept;
        // clearing OUTBOX stops the same text from being set aside again on the next read.
        s.putString(FILE, OUTBOX, "")
        return emptyList()
    }

    fun saveOutbox(s: Settings, items: List<OutboxItem>) = s.putString(FILE, OUTBOX, Outbox.encode(items))
}
