package com.brarirex.lan

import com.brarirex.ui.format.fa
import java.net.InetAddress
import java.security.MessageDigest

/**
 * Counts wrong codes per peer and blocks a peer for a while after too many in a row.
 */
class LanGuard(
    private val clock: () -> Long = System::currentTimeMillis,
    private val maxFailures: Int = MAX_FAILURES,
    private val windowMs: Long = WINDOW_MS,
    private val blockMs: Long = BLOCK_MS,
    private val maxPeers: Int = MAX_PEERS,
) {

    private val peers = HashMap<String, Peer>()

    @Synchronized
    fun admit(peer: String, codeOk: Boolean): Verdict {
        // Checked first, so even a correct code is refused until the block expires.
        blockedFor(peer).takeIf { it > 0 }?.let { return Verdict.Blocked(it) }
        if (codeOk) { succeeded(peer); return Verdict.Pass }
        failed(peer)
        return Verdict.Wrong
    }

    @Synchronized
    fun blockedFor(peer: String): Long {
        val p = peers[peer] ?: return 0
        return (p.blockedUntil - clock()).coerceAtLeast(0)
    }

    @Synchronized
    fun failed(peer: String): Boolean {
        val now = clock()
        // Pruning runs only before a new peer is added, which keeps the table under maxPeers.
        val p = peers[peer] ?: Peer().also { prune(now); peers[peer] = it }
        p.touched = now
        // This is a sliding window: only failures younger than windowMs count. With the defaults,
        // 10 wrong codes within 60 s block the peer for 5 minutes.
        while (p.failures.isNotEmpty() && now - p.failures.first() >= windowMs) {
            p.failures.removeFirst()
        }
        p.failures.addLast(now)
        if (p.failures.size >= maxFailures) {
            // Cleared so that once the block ends, the peer starts a fresh count.
            p.failures.clear()
            p.blockedUntil = now + blockMs
            return true
        }
        return false
    }

    @Synchronized
    fun succeeded(peer: String) {
        val p = peers[peer] ?: return
        // A success while a block is still running leaves the entry, so the block stays in force.
        if (p.blockedUntil <= clock()) peers.remove(peer)
    }

    @Synchronized
    fun reset() = peers.clear()

    /**
     * Keeps the table below [maxPeers]: first drops idle peers, then evicts the least recently
     * touched unblocked peer, or the least recently touched peer of all.
     */
    private fun prune(now: Long) {
        if (peers.size < maxPeers) return
        peers.entries.removeAll { (_, p) ->
            p.blockedUntil <= now && (p.failures.isEmpty() || now - p.failures.last() >= windowMs)
        }
        if (peers.size < maxPeers) return
        (peers.entries.filter { it.value.blockedUntil <= now }.minByOrNull { it.value.touched }
            ?: peers.entries.minByOrNull { it.value.touched })?.let { peers.remove(it.key) }
    }

    private class Peer {
        val failures = ArrayDeque<Long>()
        var blockedUntil = 0L
        var touched = 0L
    }

    sealed interface Verdict {
        data object Pass : Verdict
        data object Wrong : Verdict
        data class Blocked(val waitMs: Long) : Verdict
    }

    companion object {
        const val MAX_FAILURES = 10
        const val WINDOW_MS = 60_000L
        const val BLOCK_MS = 5 * 60_000L
        const val MAX_PEERS = 1024

        /**
         * @return the dotted IPv4 form of an IPv4 or IPv4-mapped IPv6 address, or null for
         * any other address
         */
        fun peerKey(address: InetAddress?): String? {
            val b = address?.address ?: return null
            if (b.size == 4) return address.hostAddress
            // An IPv4-mapped IPv6 address (::ffff:a.b.c.d) gets the same key as the plain IPv4
            // peer.
            val mapped = b.size == 16 && (0 until 10).all { b[it] == 0.toByte() } &&
                b[10] == 0xff.toByte() && b[11] == 0xff.toByte()
            if (!mapped) return null
            return (12 until 16).joinToString(".") { (b[it].toInt() and 0xff).toString() }
        }

        /**
         * Compares the SHA-256 digests of both codes in constant time; an empty expected code
         * never matches.
         */
        fun sameCode(given: String, expected: String): Boolean {
            if (expected.isEmpty()) return false
            // Hashing first gives two 32-byte arrays, so the comparison time does not depend on
            // the codes' lengths or contents.
            return MessageDigest.isEqual(sha256(given), sha256(expected))
        }

        private fun sha256(s: String): ByteArray =
            MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8))

        /** User-facing notice for a blocked peer, with the wait rounded up to whole minutes. */
        fun blockedMessage(waitMs: Long): String {
            // Rounds up, with a floor of one minute: 61_000 ms gives 2, and 0 ms gives 1.
            val minutes = ((waitMs + 59_999) / 60_000).coerceAtLeast(1)
            val before = "رمزِ نادرست چند بار پشتِ سرِ هم از این گوشی آمد؛ دستگاهِ اصلی تا "
            val after = " دقیقهٔ دیگر از آن چیزی نمی‌پذیرد. رمزِ درست را از صفحهٔ" +
                " «کارگاهِ وصل» روی دستگاهِ اصلی بخوانید و بعد دوباره امتحان کنید."
            return before + minutes.fa() + after
        }
    }
}
