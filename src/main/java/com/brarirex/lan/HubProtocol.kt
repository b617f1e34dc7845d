/*
 * Gathers the fixed values both ends of the hub link use: the port, endpoint paths, request
 * headers, time windows, size caps and error codes. It also builds the strings for the pairing
 * transcript and the authenticated data. Each builder starts with "ky2" and a purpose tag, then
 * joins its fields with "|", so the same inputs always give the same string.
 */
package com.brarirex.lan

/** Hub protocol constants. */
object HubProtocol {
    const val MIN = 1
    const val MAX = 2
    const val PORT = 8797
    const val PATH_HELLO = "/v2/pair/hello"
    const val PATH_PAIR = "/v2/pair"
    const val PATH_PAIR_STATUS = "/v2/pair/status"
    const val PATH_SYNC = "/v2/sync"
    const val HEADER_DEVICE = "X-KY-Device"
    const val HEADER_TIME = "X-KY-Time"
    const val HEADER_NONCE = "X-KY-Nonce"

    const val TIME_WINDOW_MS = 10 * 60 * 1000L
    /**
     * Nonces are kept for 1,500,000 ms, longer than twice the 600,000 ms time window.
     */
    const val NONCE_KEEP_MS = 25 * 60 * 1000L
    const val PAIR_WINDOW_MS = 10 * 60 * 1000L
    const val PAIR_MAX_FAILURES = 10
    const val PAIR_LONG_POLL_MS = 25_000L
    /**
     * The 32,000 ms client timeout runs 7 s past the 25 s long poll, and it is an Int while the
     * other durations are Long.
     */
    const val PAIR_CLIENT_TIMEOUT_MS = 32_000
    const val MAX_OUTBOX_PER_SYNC = 50
    const val MAX_PENDING_PER_DEVICE = 100
    const val SNAPSHOT_PENDING_LINES = 100
    const val SNAPSHOT_ORDER_LINES = 300
    const val SNAPSHOT_BOARD_LINES = 500
    const val SNAPSHOT_DEBT_LINES = 200
    const val POLL_MS = 15_000L
    /**
     * 45,000 ms is three 15-second poll intervals.
     */
    const val ONLINE_MS = 45_000L
    const val MANUAL_CODE_DIGITS = 12

    /** Error codes. */
    const val ERR_AUTH = "AUTH"
    const val ERR_TIME = "TIME"
    const val ERR_BLOCKED = "BLOCKED"
    const val ERR_CLOSED = "CLOSED"
    const val ERR_BUSY = "BUSY"
    const val ERR_ROLE = "ROLE"
    const val ERR_DUPLICATE_HUB = "DUP_HUB"

    // Transcript and AAD strings.
    fun pairTranscript(pairingId: String, via: PairVia, hubPub: ByteArray, phonePub: ByteArray): String =
        "ky2|pair|$pairingId|${via.wire}|${LanCrypto.b64(hubPub)}|${LanCrypto.b64(phonePub)}"

    fun aadPairRequest(pairingId: String, via: PairVia): String = "ky2|pair-request|$pairingId|${via.wire}"
    fun aadPairStatus(requestId: String): String = "ky2|pair-status|$requestId"
    fun aadPairReply(requestId: String, askNonce: ByteArray): String = "ky2|pair-reply|$requestId|${LanCrypto.b64(askNonce)}"
    fun aadRequest(path: String, deviceId: String, time: Long, nonce: ByteArray): String =
        "ky2|req|POST $path|$deviceId|$time|${LanCrypto.b64(nonce)}"
    /**
     * Unlike the request string, this one has no time and reuses the request's nonce, which ties
     * it to that one request.
     */
    fun aadResponse(path: String, deviceId: String, requestNonce: ByteArray): String =
        "ky2|resp|POST $path|$deviceId|${LanCrypto.b64(requestNonce)}"
}
