package com.brarirex.lan

/**
 * شبکۀ Wi-Fi/LAN به‌عنوان یک واحد شناسایی‌شده. «هم‌شبکه» بودن هم زیرشبکه را مقایسه
 * می‌کند هم — وقتی هر دو طرف معرّفی کرده‌اند — نشانی و MACِ دروازه را.
 */
data class LanNetwork(
    val subnet: String,           // network/prefix این گوشی, e.g. "192.168.1.0/24"
    val gateway: String? = null,  // خود IPv4 دروازه, e.g. "192.168.1.1"
    val gatewayMac: String? = null,
) {
    /**
     * زیرشبکه باید یکی باشد؛ دروازه و MACِ دروازه فقط وقتی مقایسه می‌شوند که در هر دو
     * طرف معلوم باشند.
     */
    fun sameAs(now: LanNetwork): Boolean =
        subnet == now.subnet &&
            (gateway == null || now.gateway == null || gateway == now.gateway) &&
            (gatewayMac == null || now.gatewayMac == null ||
                gatewayMac == now.gatewayMac)

    /** شکل متنی «نسخه|زیرشبکه|دروازه|MAC»؛ فیلدهای نامعلوم خالی می‌مانند. */
    fun encode(): String = listOf(FORMAT, subnet, gateway.orEmpty(), gatewayMac.orEmpty())
        .joinToString("|")

    companion object {
        private const val FORMAT = "1"
        private const val HEX = "0123456789abcdef"

        /** رمزگشاییِ محتاطِ [encode]؛ دروازه یا MACِ نامعتبر به null تبدیل می‌شود. */
        fun decode(raw: String): LanNetwork? {
            val f = raw.trim().split('|')
            if (f.size != 4 || f[0] != FORMAT) return null
            val slash = f[1].split('/')
            if (slash.size != 2) return null
            val ip = slash[0]
            val prefix = slash[1].toIntOrNull() ?: return null
            if (subnetOf(ip, prefix) != f[1]) return null
            // A bad gateway or MAC drops to null instead of rejecting the whole record.
            val gw = f[2].takeIf { it.isNotBlank() }?.takeIf { octets(it) != null }
            val mac = f[3].takeIf { it.isNotBlank() }?.let(::normalizeMac)
            return LanNetwork(f[1], gw, mac)
        }

        /** نشانی شبکه با نقابِ /prefix به شکل «a.b.c.d/prefix»؛ پیشوندِ بیرون از ۱..۳۲ ⇒ ۳۲. */
        fun subnetOf(ip: String, prefix: Int): String? {
            val o = octets(ip) ?: return null
            // Prefix 0, negative or over 32 is treated as a single host.
            val p = if (prefix in 1..32) prefix else 32
            var n = 0L
            for (b in o) n = (n shl 8) or b.toLong()
            // Long avoids sign trouble; p=24 gives 0xFFFFFFFF00 masked to 0xFFFFFF00.
            val mask = if (p == 32) 0xFFFFFFFFL else ((0xFFFFFFFFL shl (32 - p)) and 0xFFFFFFFFL)
            val net = n and mask
            val dotted = (3 downTo 0).joinToString(".") { ((net shr (8 * it)) and 0xFF).toString() }
            return "$dotted/$p"
        }

        /** نشانی در زیرشبکهٔ n/p است؟ (هر نشانیِ شکست‌خورده ⇒ false). */
        fun contains(subnet: String, ip: String): Boolean {
            val parts = subnet.split('/')
            if (parts.size != 2) return false
            val prefix = parts[1].toIntOrNull() ?: return false
            // Exact string compare, so [subnet] must be in canonical form.
            return subnetOf(ip, prefix) == subnet
        }

        /** MAC به شکل «aa:bb:cc:dd:ee:ff»؛ نشانی‌های تماماً صفر یا همگانی ⇒ null. */
        fun normalizeMac(raw: String): String? {
            // E.g. "0-1A-2b-3-4-5" gives "00:1a:2b:03:04:05".
            val parts = raw.trim().split(':', '-')
            if (parts.size != 6) return null
            if (parts.any { it.isEmpty() || it.length > 2 ||
                    it.any { c -> c.lowercaseChar() !in HEX } }) return null
            val mac = parts.joinToString(":") { it.lowercase().padStart(2, '0') }
            return mac.takeUnless { it == "00:00:00:00:00:00" || it == "ff:ff:ff:ff:ff:ff" }
        }

        internal fun octets(ip: String): IntArray? {
            val parts = ip.trim().split('.')
            if (parts.size != 4) return null
            val out = IntArray(4)
            parts.forEachIndexed { i, p ->
                if (p.isEmpty() || p.length > 3 || p.any { it !in '0'..'9' }) return null
                val n = p.toInt()
                if (n > 255) return null
                out[i] = n
            }
            return out
        }
    }
}
