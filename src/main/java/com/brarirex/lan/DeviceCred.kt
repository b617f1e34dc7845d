package com.brarirex.lan

/**
 * This device's handle on the LAN: who it is, which hub it answers to, its key, and the role the hub
 * gave it. [toString] leaves the key out.
 */
class DeviceCred(
    val deviceId: String,
    val key: ByteArray,
    val hubId: String,
    val hubName: String,
    /** The role the hub gave this device. */
    val role: HubRole,
    val person: String,
) {
    /**
     * The key is left out so that logging a credential never prints its bytes.
     */
    override fun toString() = "DeviceCred(deviceId=$deviceId, hubId=$hubId, role=$role, person=$person, key=\u2026)"
}
