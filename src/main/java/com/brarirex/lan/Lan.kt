package com.brarirex.lan

import java.net.Inet4Address
import java.net.NetworkInterface

/** This machine's IPv4 addresses on interfaces that are up, loopback left out. */
object Lan {
    fun links(): List<LanLink> = runCatching {
        NetworkInterface.getNetworkInterfaces().toList()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { nif ->
                nif.interfaceAddresses.mapNotNull { a ->
                    val ip = (a.address as? Inet4Address)?.hostAddress ?: return@mapNotNull null
                    val subnet = LanNetwork.subnetOf(ip, a.networkPrefixLength.toInt()) ?: return@mapNotNull null
                    LanLink(ip, nif.name, LanNetwork(subnet))
                }
            }
    }.getOrDefault(emptyList())

    /** The first address on a private range, or null. */
    fun localIp(): String? = links().map { it.address }.firstOrNull(HostAddress::isPrivate)
}
