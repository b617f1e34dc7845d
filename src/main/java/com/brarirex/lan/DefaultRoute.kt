package com.brarirex.lan

/**
 * Equality covers iface and ifaceIp too, so equal gateways can still differ.
 */
data class DefaultRoute(
    val gateway: String,
    /** Interface whose gateway this is; null when unknown. */
    val iface: String? = null,
    /** An address of this device on that interface; null when unknown. */
    val ifaceIp: String? = null,
)
