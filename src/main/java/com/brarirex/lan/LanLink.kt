package com.brarirex.lan

/** One local IPv4 address, its interface and the network it sits on. */
data class LanLink(val address: String, val iface: String, val network: LanNetwork)
