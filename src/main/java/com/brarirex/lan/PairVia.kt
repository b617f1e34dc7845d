package com.brarirex.lan

/** How the phone was paired: by QR or by manual code. */
enum class PairVia(val wire: String) {
    QR("qr"), CODE("code");

    companion object {
        /**
         * Case-sensitive match on the wire string; null or unknown input gives null.
         */
        fun of(s: String?): PairVia? = entries.find { it.wire == s }
    }
}
