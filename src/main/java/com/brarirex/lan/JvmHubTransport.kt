/*
 * Sends one HTTP request to a workshop hub and wraps the outcome in a LanResult. The host is
 * checked by workshopHostRefusal and the port and path are validated before any network work
 * starts. The request then runs on the IO dispatcher with caller timeouts, no redirects, no caches
 * and an optional UTF-8 JSON body. A 3xx status, any thrown exception or bad input gives Err with
 * a fixed message; every other status gives Ok with the status and the capped body text.
 */
package com.brarirex.lan

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [HubTransport] backed by `java.net.HttpURLConnection`. [allowLoopback] is passed on to the
 * workshop host check.
 */
internal class JvmHubTransport(private val allowLoopback: Boolean) : HubTransport {

    override suspend fun exchange(
        host: String,
        port: Int,
        method: String,
        path: String,
        headers: Map<String, String>,
        body: String?,
        timeoutMs: Int,
        connectTimeoutMs: Int,
    ): LanResult<HttpReply> {
        // A non-null refusal from the host check is returned as the error text itself, before any
        // connection is opened.
        workshopHostRefusal(host, allowLoopback)?.let { return LanResult.Err(it) }
        // Port 0 or 70000, or a path such as "status" without a leading slash, is rejected here.
        // The path is appended directly after the port in the URL.
        if (port !in 1..65535 || !path.startsWith("/")) return LanResult.Err("\u0628\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631\u0650 \u06a9\u0627\u0631\u06af\u0627\u0647 \u0646\u0631\u0633\u06cc\u062f. \u0645\u0637\u0645\u0626\u0646 \u0634\u0648\u06cc\u062f \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u0648 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0631\u0648\u06cc \u06cc\u06a9 \u0648\u0627\u06cc\u200c\u0641\u0627\u06cc\u0650 \u06a9\u0627\u0631\u06af\u0627\u0647\u200c\u0627\u0646\u062f \u0648 \u0631\u0648\u06cc \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u00ab\u06a9\u0627\u0631\u06af\u0627\u0647\u0650 \u0648\u0635\u0644\u00bb \u0631\u0648\u0634\u0646 \u0627\u0633\u062a.")

        return withContext(Dispatchers.IO) {
            runCatching {
                val conn = URL("http://$host:$port$path").openConnection() as HttpURLConnection
                conn.requestMethod = method
                conn.connectTimeout = connectTimeoutMs
                conn.readTimeout = timeoutMs
                conn.instanceFollowRedirects = false
                conn.useCaches = false
                // A caller-supplied Content-Type is replaced below whenever a body is sent,
                // because setRequestProperty overwrites an existing key.
                for ((k, v) in headers) conn.setRequestProperty(k, v)
                if (body != null) {
                    conn.doOutput = true
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // The body must be written before responseCode is read, since reading the
                    // status completes the request.
                    conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
                try {
                    val status = conn.responseCode
                    // Redirects are not followed; a 3xx reply counts as the hub being unreachable.
                    if (status in 300..399) {
                        return@withContext LanResult.Err("\u0628\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631\u0650 \u06a9\u0627\u0631\u06af\u0627\u0647 \u0646\u0631\u0633\u06cc\u062f. \u0645\u0637\u0645\u0626\u0646 \u0634\u0648\u06cc\u062f \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u0648 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0631\u0648\u06cc \u06cc\u06a9 \u0648\u0627\u06cc\u200c\u0641\u0627\u06cc\u0650 \u06a9\u0627\u0631\u06af\u0627\u0647\u200c\u0627\u0646\u062f \u0648 \u0631\u0648\u06cc \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u00ab\u06a9\u0627\u0631\u06af\u0627\u0647\u0650 \u0648\u0635\u0644\u00bb \u0631\u0648\u0634\u0646 \u0627\u0633\u062a.")
                    }
                    // For non-2xx statuses the body comes from errorStream, which can be null; a
                    // null stream becomes an empty string.
                    val stream = if (status in 200..299) conn.inputStream else conn.errorStream
                    // Reply bodies are capped at 256 KiB.
                    val bytes = stream?.use { it.readNBytesCompat(262144) } ?: ByteArray(0)
                    // 4xx and 5xx replies are still Ok, so callers must inspect the status
                    // themselves.
                    LanResult.Ok(HttpReply(status, String(bytes, Charsets.UTF_8)))
                } finally {
                    conn.disconnect()
                }
            }.getOrElse { LanResult.Err("\u0628\u0647 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631\u0650 \u06a9\u0627\u0631\u06af\u0627\u0647 \u0646\u0631\u0633\u06cc\u062f. \u0645\u0637\u0645\u0626\u0646 \u0634\u0648\u06cc\u062f \u0627\u06cc\u0646 \u06af\u0648\u0634\u06cc \u0648 \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u0631\u0648\u06cc \u06cc\u06a9 \u0648\u0627\u06cc\u200c\u0641\u0627\u06cc\u0650 \u06a9\u0627\u0631\u06af\u0627\u0647\u200c\u0627\u0646\u062f \u0648 \u0631\u0648\u06cc \u06a9\u0627\u0645\u067e\u06cc\u0648\u062a\u0631 \u00ab\u06a9\u0627\u0631\u06af\u0627\u0647\u0650 \u0648\u0635\u0644\u00bb \u0631\u0648\u0634\u0646 \u0627\u0633\u062a.") }
        }
    }
}
