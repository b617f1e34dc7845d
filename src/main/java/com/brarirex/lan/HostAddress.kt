package com.brarirex.lan

import com.brarirex.ui.format.toLatinDigits

/**
 * Reads and checks what was typed for the workshop's address.
 *
 * Only a four-part IPv4 address on a private range is accepted. A port, if present, is dropped.
 */
object HostAddress {

    /** What to tell someone whose address is not on the workshop's network. */
    const val NOT_WORKSHOP =
        "این نشانی مالِ شبکهٔ کارگاه نیست. نشانیِ دستگاهِ اصلی را از صفحهٔ «کارگاهِ وصل» " +
            "روی همان دستگاه بخوانید؛ معمولاً با ۱۹۲.۱۶۸ یا ۱۰ شروع می‌شود."

    sealed interface Result {
        data class Ok(val host: String) : Result
        data class Bad(val reason: String) : Result
    }

    /** Fix the input alone — no judgement. */
    fun clean(raw: String): String =
        raw.toLatinDigits().trim()
            .removePrefix("http://")
            .removePrefix("https://")
            .trimEnd('/')
            .filterNot { it.isWhitespace() }

    /** Clean it, then say whether there is anything worth connecting to. */
    fun check(raw: String): Result {
        val host = clean(raw)
        if (host.isEmpty()) return Result.Bad("نشانی را وارد کنید.")

        // Keep only the host; anything after ':' is a port and is dropped.
        val bare = host.substringBefore(':')
        // Input such as ":8080" is only a port and leaves nothing here.
        if (bare.isEmpty()) return Result.Bad("نشانی را وارد کنید.")

        // Report the usual mistakes one by one, in plain words.
        val parts = bare.split('.')
        if (parts.size != 4) {
            return Result.Bad(
                "نشانی باید چهار بخش داشته باشد که با نقطه جدا شده‌اند، مثلِ ۱۰.۰.۰.۱۰۱ — " +
                    "این یکی ${parts.size.toString().toFa()} بخش دارد.",
            )
        }
        for (part in parts) {
            val ok = part.isNotEmpty() && part.all { it in '0'..'9' }
            if (!ok) return Result.Bad("هر بخشِ نشانی باید عدد باشد.")
            // This gets its own message with a corrected spelling because octets() would also
            // refuse it; for example "010" suggests "10" and "00" suggests "0".
            if (part.length > 1 && part[0] == '0') {
                return Result.Bad("بخشِ «$part» صفرِ اضافه دارد؛ بنویسید «${part.trimStart('0').ifEmpty { "0" }}».")
            }
            // The part is digits only by now, so null means it overflows Int, such as an
            // eleven-digit part.
            val n = part.toIntOrNull()
            if (n == null) return Result.Bad("بخشِ «$part» عدد نیست.")
            if (n > 255) return Result.Bad("بخشِ «$part» از ۲۵۵ بیشتر است.")
        }

        // The format has already passed, so false here means a range outside the private ones.
        if (!isPrivate(bare)) return Result.Bad(NOT_WORKSHOP)
        return Result.Ok(bare)
    }

    /**
     * Is this an address the WORKSHOP could actually be behind (a private / LAN‑style range)?
     *
     * Accepts 10/8, 172.16/12, 192.168/16 and the carrier‑grade 100.64/10; everything else,
     * including anything that is not a strict IPv4 address, is rejected.
     */
    fun isPrivate(host: String): Boolean {
        val o = octets(host) ?: return false
        if (o[0] == 10) return true
        if (o[0] == 172 && o[1] in 16..31) return true
        if (o[0] == 192 && o[1] == 168) return true
        // The /10 block covers second octets 64 through 127; 172.16/12 likewise spans 16 through
        // 31.
        if (o[0] == 100 && o[1] in 64..127) return true
        return false
    }

    /**
     * Any 127.x.x.x counts; check() rejects these because they are not private.
     */
    fun isLoopback(host: String): Boolean = octets(host)?.let { it[0] == 127 } ?: false

    /** Strict IPv4 → four octets, or null. Rejects forms like `999.1.1.1`, `01.x` or a fifth group. */
    private fun octets(host: String): IntArray? {
        val parts = host.split('.')
        if (parts.size != 4) return null
        val o = IntArray(4)
        for ((i, p) in parts.withIndex()) {
            // The three-digit cap keeps toInt() from overflowing on long digit runs.
            if (p.isEmpty() || p.length > 3) return null
            if (!p.all { it in '0'..'9' }) return null
            if (p.length > 1 && p[0] == '0') return null // no leading zeros
            val n = p.toInt()
            if (n > 255) return null
            o[i] = n
        }
        return o
    }

    /** The checked host only, without a port, or null if the input is not accepted. */
    fun normalize(raw: String): String? = (check(raw) as? Result.Ok)?.host

    /** Latin digits to Persian digits; other characters stay as they are. */
    private fun String.toFa(): String =
        map { if (it in '0'..'9') "۰۱۲۳۴۵۶۷۸۹"[it - '0'] else it }.joinToString("")
}
