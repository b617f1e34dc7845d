package com.brarirex.data.entities

/**
 * Legacy v1 bridge mode.
 *  AUTO — v1 bridge active while the last v1 use was within AUTO_DAYS.
 *  ON   — always active (manual override; never auto-retires).
 *  OFF  — never active.
 */
enum class LegacyMode {
    AUTO, ON, OFF;

    companion object {
        const val AUTO_DAYS = 30

        /**
         * Unknown, null or lowercase names fall back to AUTO.
         */
        fun of(s: String?): LegacyMode = entries.firstOrNull { it.name == s } ?: AUTO

        /** Should the v1 bridge be active right now? */
        fun allowed(mode: LegacyMode, lastV1At: Long?, now: Long): Boolean = when (mode) {
            ON -> true
            OFF -> false
            // Null lastV1At is inactive; exactly 30 days (2,592,000,000 ms) after last use is
            // already off.
            AUTO -> lastV1At != null && now - lastV1At < AUTO_DAYS * 24 * 60 * 60 * 1000L
        }
    }
}
