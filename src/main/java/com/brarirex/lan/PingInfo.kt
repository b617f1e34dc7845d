package com.brarirex.lan

/** The hub's answer to `GET /ping`; [hubId] is empty while the hub is still booting. */
data class PingInfo(
    val app: String,
    val hubId: String,
    val name: String = "",
    val version: String = "",
    val protocol: Int = 1,
) {
    fun toJson(): Map<String, Any?> =
        mapOf("app" to app, "hubId" to hubId, "name" to name, "version" to version, "protocol" to protocol)

    companion object {
        /** Null when neither an app nor a hub id is present; a missing protocol means v1. */
        fun parse(o: Map<String, Any?>): PingInfo? {
            if (jStr(o, "app") == null && jStr(o, "hubId") == null) return null
            return PingInfo(
                app = jStr(o, "app").orEmpty().cap(40),
                hubId = jStr(o, "hubId").orEmpty().cap(64),
                name = jStr(o, "name").orEmpty().cap(80),
                version = jStr(o, "version").orEmpty().cap(24),
                protocol = jInt(o, "protocol") ?: 1,
            )
        }
    }
}
