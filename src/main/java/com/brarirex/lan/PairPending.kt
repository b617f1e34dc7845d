package com.brarirex.lan

/**
 * A pairing that's open and awaiting the owner's approval on the host,
 * together with its session key.
 */
class PairPending(
    val host: String,
    /** Port to poll against. */
    val port: Int,
    val requestId: String,
    val hubId: String,
    val via: PairVia,
    /** Session key; module-internal and left out of [toString]. */
    internal val key: ByteArray,
) {
    /**
     * The session key is masked so printing a pending pairing never reveals it.
     */
    override fun toString() = "PairPending(host=$host, requestId=$requestId, hubId=$hubId, via=$via, key=…)"
}
