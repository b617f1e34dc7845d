package com.brarirex.lan

/** What a device says about itself when it asks to pair. */
data class PhoneInfo(val name: String, val platform: String, val appVersion: String, val wantRole: HubRole) {
    fun toJson(): Map<String, Any?> =
        mapOf("name" to name, "platform" to platform, "app" to appVersion, "role" to wantRole.wire)

    companion object {
        /** Null without a name; an unknown role asks for a worker's. */
        fun parse(o: Map<String, Any?>): PhoneInfo? {
            val name = jStr(o, "name")?.cap(60) ?: return null
            return PhoneInfo(
                name,
                platform = jStr(o, "platform").orEmpty().cap(20),
                appVersion = jStr(o, "app").orEmpty().cap(24),
                wantRole = HubRole.of(jStr(o, "role")) ?: HubRole.WORKER,
            )
        }
    }
}
