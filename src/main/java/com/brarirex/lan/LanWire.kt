package com.brarirex.lan

import java.io.ByteArrayOutputStream
import java.io.InputStream

// =============================================================================
//  LAN SHARE — host HTTP-request parsing.
//  Hardens the parser against oversized/malformed requests so callers can stay
//  I/O-only.
// =============================================================================

/** Bounded HTTP/1.1 request reader. Rejects >64KB body (413). */
object LanWire {

    const val MAX_HEADER_BYTES = 8 * 1024
    const val MAX_HEADER_LINES = 50
    const val MAX_BODY_BYTES = 64 * 1024

    const val TOO_LARGE = "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062e\u06cc\u0644\u06cc \u0628\u0632\u0631\u06af \u0627\u0633\u062a."
    const val MALFORMED = "\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062e\u0648\u0627\u0646\u062f\u0647 \u0646\u0634\u062f."
    const val TRUNCATED = "\u0628\u062f\u0646\u0647\u0654 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0646\u0627\u0642\u0635 \u0631\u0633\u06cc\u062f."

    sealed interface Read {
        /** A complete, size-validated request. */
        data class Ok(val request: Request) : Read
        /** The peer closed the connection before sending a request. */
        data object Closed : Read
        /** Malformed or oversized request, with an HTTP [status] and a user-facing [message]. */
        data class Bad(val status: Int, val message: String) : Read
    }

    class Request(
        val method: String,
        val target: String,           // path + optional query
        private val headers: Map<String, String>, // lowercase name → value
        val body: String
    ) {
        /**
         * Lowercased to match the keys stored by readRequest, so lookups ignore case.
         */
        fun header(name: String): String? = headers[name.lowercase()]
    }

    // ---- Request reading ----------------------------------------------------------

    /** Reads one request from a socket stream. The header section is bounded: more than
     *  [MAX_HEADER_BYTES] bytes in total, or more than [MAX_HEADER_LINES] header lines,
     *  bails as 413 *during* the read — without ever buffering an oversized header
     *  into memory. */
    fun readRequest(input: InputStream): Read {
        // One-element array so every readRequestLine call draws from the same 8192-byte pool,
        // covering the request line, all header lines and their CR/LF bytes.
        val budget = IntArray(1) { MAX_HEADER_BYTES }   // total header bytes left for this request
        return try {
            // A bare CRLF first line gives "" rather than null, which then fails the two-part
            // check as 400.
            val requestLine = readRequestLine(input, budget) ?: return Read.Closed
            // Runs of spaces collapse; anything after the target, such as the HTTP version, is
            // ignored.
            val parts = requestLine.split(' ').filter { it.isNotEmpty() }
            if (parts.size < 2) return Read.Bad(400, MALFORMED)
            val method = parts[0]; val target = parts[1]

            val headers = mutableMapOf<String, String>()
            var headerLines = 0
            while (true) {
                val line = readRequestLine(input, budget) ?: return Read.Bad(400, MALFORMED)
                if (line.isEmpty()) break                         // blank line terminates headers
                // Checked after the blank-line break, so the terminator is not counted: 50 headers
                // pass, the 51st is 413.
                if (++headerLines > MAX_HEADER_LINES) return Read.Bad(413, TOO_LARGE)
                val idx = line.indexOf(':')
                // Lines without a colon, or starting with one, are skipped but still count toward
                // the line limit.
                if (idx <= 0) continue
                val name = line.substring(0, idx).trim().lowercase()
                val value = line.substring(idx + 1).trim()
                // A repeated header name keeps only its last value.
                headers[name] = value
            }

            // A present Content-Length must be a non-negative integer.
            val contentLength = headers["content-length"]?.let {
                // Non-numeric, negative or Int-overflowing values give 400; this return exits
                // readRequest, not just the let.
                it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: return Read.Bad(400, MALFORMED)
            } ?: 0

            // Checked before allocating, so at most 64 KB is ever reserved for a body.
            if (contentLength > MAX_BODY_BYTES) return Read.Bad(413, TOO_LARGE)

            val body = if (contentLength > 0) {
                val bytes = ByteArray(contentLength)
                var read = 0
                while (read < contentLength) {
                    // A read may return fewer bytes than asked, hence the loop until the buffer is
                    // full.
                    val n = input.read(bytes, read, contentLength - read)
                    if (n < 0) return Read.Bad(400, TRUNCATED)
                    read += n
                }
                // Body is decoded as UTF-8, whereas header lines map each byte to one char via
                // ISO-8859-1.
                String(bytes, Charsets.UTF_8)
            } else ""

            Read.Ok(Request(method, target, headers, body))
        } catch (e: Over) {
            Read.Bad(413, TOO_LARGE)
        }
    }

    /** Signals the per-request header budget was exhausted mid-read. */
    private class Over : Exception()

    /**
     * Reads one line of the header section (up to CRLF or LF), byte by byte, tracking
     * the remaining per-request [budget]. Throws [Over] the moment more than the
     * remaining budget is consumed, so an arbitrarily long line can never be buffered.
     * The body is read afterwards via a bulk [InputStream.read].
     * Returns null on immediate EOF with nothing read.
     */
    private fun readRequestLine(input: InputStream, budget: IntArray): String? {
        val buf = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            // EOF mid-line yields the partial line; null only when EOF arrives before any byte.
            if (c < 0) return if (buf.size() == 0) null else buf.toString(Charsets.ISO_8859_1.name())
            budget[0]--
            if (budget[0] < 0) throw Over()
            if (c == '\n'.code) {
                val s = buf.toString(Charsets.ISO_8859_1.name())
                return if (s.endsWith("\r")) s.dropLast(1) else s
            }
            buf.write(c)
        }
    }

}
