package com.brarirex.lan

/**
 * One-time QR payload: `kylink:<ip>:<code>`.
 *
 * Parsing is strict and refuses anything that is not exactly `ip:code`.
 */
object Pairing {
    const val PREFIX = "kylink:"
    const val NOT_PAIRING = "این QRِ «کارگاهِ وصل» نیست. روی دستگاهِ اصلی صفحهٔ «کارگاهِ وصل» را باز کنید."

    data class Link(val host: String, val code: String)

    /** The reason a scanned payload was refused, for display. */
    fun refusal(raw: String): String {
        val t = raw.trim()
        if (!t.startsWith(PREFIX, ignoreCase = true)) {
            return "این QRِ «کارگاهِ وصل» نیست. روی دستگاهِ اصلی صفحهٔ «کارگاهِ وصل» را باز کنید."
        }
        /**
         * With no colon the host is empty and is passed to HostAddress as is.
         */
        val host = t.substring(PREFIX.length).substringBeforeLast(':', "")
        /**
         * A host that passes the check still gets the generic message.
         */
        return (HostAddress.check(host) as? HostAddress.Result.Bad)?.reason
            ?: "این QRِ «کارگاهِ وصل» نیست. روی دستگاهِ اصلی صفحهٔ «کارگاهِ وصل» را باز کنید."
    }

    /**
     * Trims but does not validate, so parse may still reject the result.
     */
    fun encode(host: String, code: String): String = "$PREFIX${host.trim()}:${code.trim()}"

    fun parse(raw: String): Link? {
        val t = raw.trim()
        if (!t.startsWith(PREFIX, ignoreCase = true)) return null
        val rest = t.substring(PREFIX.length)
        // ip:code — split on the last colon.
        val host = rest.substringBeforeLast(':', "")
        val code = rest.substringAfterLast(':', "")
        // Refuse any address that HostAddress does not accept.
        val okHost = (HostAddress.check(host) as? HostAddress.Result.Ok)?.host ?: return null
        // The code must be 4–6 ASCII digits, so "kylink:<ip>:1234" gives the code "1234".
        if (code.length !in 4..6 || !code.all { it in '0'..'9' }) return null
        return Link(okHost, code)
    }
}
