package com.brarirex.lan

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Hub discovery: known IPs first, then the local /24 scanned in parallel
 * for a host whose PING answer carries the expected hubId.
 */
object HubFinder {
    const val PROBE_CONNECT_MS = 300
    const val PARALLEL = 32

    /** Known candidates (last-known first), trimmed, filtered to private addresses, deduplicated. */
    fun known(last: String?, alternatives: List<String>): List<String> =
        (listOfNotNull(last) + alternatives)
            .map { it.trim() }
            .filter(HostAddress::isPrivate)
            .distinct()

    /** The other hosts of own's /24 (own excluded); empty if own is null, not private or unparsable. */
    fun subnet24(own: String?): List<String> {
        if (own == null || !HostAddress.isPrivate(own)) return emptyList()
        val p = own.split('.')
        val me = p[3].toIntOrNull() ?: return emptyList()
        val base = "${p[0]}.${p[1]}.${p[2]}."
        // Skips .0 and .255, the /24 network and broadcast addresses.
        return (1..254).filter { it != me }.map { base + it }
    }

    /**
     * First reachable host that answers a PING with [hubId], or null.
     * Known candidates get a longer connect timeout; the scan of the /24
     * uses the short one, [PARALLEL] hosts at a time.
     */
    suspend fun find(
        client: HubClient,
        hubId: String,
        port: Int,
        last: String?,
        alternatives: List<String>,
        own: String?,
    ): String? {
        val firsts = known(last, alternatives)
        for (ip in firsts) {
            if (isHub(client, ip, port, hubId, 1500)) return ip
        }
        // Known candidates were already probed, so they are skipped here.
        val rest = subnet24(own).filter { it !in firsts }
        for (chunk in rest.chunked(PARALLEL)) {
            // coroutineScope waits for every probe in the chunk, so the next 32 start only after
            // the slowest one ends. The hit is the first in address order, not the first to
            // answer. About 253 hosts make 8 chunks, so connect timeouts alone can reach about 2.4
            // s.
            val hit = coroutineScope {
                chunk.map { ip ->
                    async {
                        ip.takeIf { isHub(client, it, port, hubId, PROBE_CONNECT_MS) }
                    }
                }.awaitAll().firstNotNullOfOrNull { it }
            }
            if (hit != null) return hit
        }
        return null
    }

    private suspend fun isHub(
        client: HubClient,
        ip: String,
        port: Int,
        hubId: String,
        connectMs: Int,
    ): Boolean =
        client.ping(ip, port, connectMs).let { it is LanResult.Ok && it.value.hubId == hubId }
}
