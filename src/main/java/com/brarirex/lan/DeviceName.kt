package com.brarirex.lan

import java.net.InetAddress

/** This device's name as the other side shows it: the computer's name. */
object DeviceName {
    val current: String by lazy {
        (System.getenv("COMPUTERNAME") ?: System.getenv("HOSTNAME")
            ?: runCatching { InetAddress.getLocalHost().hostName }.getOrNull())
            .orEmpty().trim().take(60).ifEmpty { DeviceKind.COMPUTER.noun }
    }
}
