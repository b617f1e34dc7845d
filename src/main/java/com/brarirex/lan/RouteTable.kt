package com.brarirex.lan

/**
 * Router identity parsing. Pure: tool output in, routes out.
 */
object RouteTable {

    /**
     * Lowercase names that start with a letter and end in a digit, such as "en0". Flag columns
     * like "UGScg" never match.
     */
    private val IFACE = Regex("^[a-z][a-z0-9]*[0-9]$")
    /**
     * The lookarounds reject a MAC-shaped run that sits inside a longer hex, colon or dash run, so
     * fragments of IPv6 addresses are not taken.
     */
    private val MAC = Regex(
        "(?i)(?<![0-9a-f:-])(?:[0-9a-f]{1,2}[:-]){5}[0-9a-f]{1,2}(?![0-9a-f:-])",
    )

    /** netstat routing table: default <gw> flags iface. */
    fun parseNetstat(text: String): List<DefaultRoute> = text.lines().mapNotNull { line ->
        val t = line.trim().split(Regex("\\s+"))
        // Only lines whose gateway passes LanNetwork.octets are kept, so a non-address gateway
        // column drops the line.
        if (t.size < 3 || t[0] != "default" || LanNetwork.octets(t[1]) == null) return@mapNotNull null
        // iface is the first name-like token after the gateway
        val iface = t.drop(2).firstOrNull { tok -> IFACE.matches(tok) }
        DefaultRoute(gateway = t[1], iface = iface)
    }

    /** `route print`: "0.0.0.0  0.0.0.0  <gw>  <iface-ip>". */
    fun parseRoutePrint(text: String): List<DefaultRoute> = text.lines().mapNotNull { line ->
        val t = line.trim().split(Regex("\\s+"))
        if (t.size < 4 || t[0] != "0.0.0.0" || t[1] != "0.0.0.0") return@mapNotNull null
        if (LanNetwork.octets(t[2]) == null) return@mapNotNull null
        DefaultRoute(
            gateway = t[2],
            ifaceIp = t[3].takeIf { LanNetwork.octets(it) != null },
        )
    }

    /** `ip route`: default via <gw> dev <if> [src <ip>]. */
    fun parseIpRoute(text: String): List<DefaultRoute> = text.lines().mapNotNull { line ->
        val t = line.trim().split(Regex("\\s+"))
        if (t.firstOrNull() != "default") return@mapNotNull null
        // A default line without "via" has no gateway and is dropped.
        val gw = afterWord(t, "via") ?: return@mapNotNull null
        if (LanNetwork.octets(gw) == null) return@mapNotNull null
        DefaultRoute(
            gateway = gw,
            iface = afterWord(t, "dev"),
            ifaceIp = afterWord(t, "src")?.takeIf { LanNetwork.octets(it) != null },
        )
    }

    /** ARP table output → the normalized MAC listed on a line holding [ip]. */
    fun parseArp(text: String, ip: String): String? {
        val me = Regex("""(?<![0-9.])${Regex.escape(ip)}(?![0-9.])""")
        val matching = text.lines().filter { line ->
            me.containsMatchIn(line)
        }
        // The first matching line that holds a MAC wins. Lines without one are skipped.
        return matching.firstNotNullOfOrNull { line ->
            MAC.find(line)?.value?.let { LanNetwork.normalizeMac(it) }
        }
    }

    /**
     * Attach routes to the links: a link takes the route sharing its interface
     * IP, otherwise the route on its interface name; the gateway is set only
     * when the link's subnet holds it.
     */
    fun attach(
        links: List<LanLink>,
        routes: List<DefaultRoute>,
        mac: (gateway: String) -> String?,
    ): Map<String, LanNetwork> {
        // If two links share an address, the later one overwrites the earlier in the map.
        return links.associate { link ->
            val onLink = routes.firstOrNull { it.ifaceIp == link.address }
                ?: routes.firstOrNull { it.iface == link.iface }
            val network = if (
                onLink != null && LanNetwork.contains(link.network.subnet, onLink.gateway)
            ) {
                // mac is called only for a gateway inside the link's subnet.
                link.network.copy(gateway = onLink.gateway, gatewayMac = mac(onLink.gateway))
            } else {
                link.network
            }
            link.address to network
        }
    }

    private fun afterWord(t: List<String>, word: String): String? {
        val i = t.indexOf(word)
        // A word that is the last token yields null.
        return if (i >= 0 && i + 1 < t.size) t[i + 1] else null
    }
}
