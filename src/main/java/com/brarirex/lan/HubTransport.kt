/*
 * Defines how the phone sends one HTTP request to the workshop computer.
 */
package com.brarirex.lan

/**
 * لایهٔ حملِ HTTP به کامپیوترِ کارگاه.
 */
interface HubTransport {
    /**
     * The connect timeout, 6000 ms by default, is set apart from the overall `timeoutMs`.
     */
    suspend fun exchange(
        host: String,
        port: Int,
        method: String,
        path: String,
        headers: Map<String, String>,
        body: String?,
        timeoutMs: Int,
        connectTimeoutMs: Int = 6000,
    ): LanResult<HttpReply>
}
