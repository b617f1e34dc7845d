package com.brarirex.util

/**
 * E.164 normalisation with Afghanistan (+93) as the default country. Accepts forms such as
 * "+93 700 123 456", "+93 (0) 700 123 456", "0700…", plain "700…" or "00…", with Persian and
 * Arabic-Indic digits and common separators/bidi marks, and returns canonical `+CC…`.
 *
 * Two patterns are handled before the digits are classified:
 *
 *  - the **international trunk zero** group — `+93 (0) 700…` — is dropped when a bare `(0)`
 *    follows some digits.
 *
 *  - the **doubled country code** — `+93 93 0…` style input "930" + 9 digits with a following
 *    digit 2–7 — is collapsed to "93" + the rest.
 *
 * Returns null for blank input, stray characters, or anything leaving an invalid length.
 */
object PhoneNumber {

    fun international(raw: String): String? {
        val s = raw.trim()
        if (s.isEmpty()) return null
        // The full-width plus counts as a plus too.
        val plus = s.startsWith('+') || s.startsWith('＋')

        val digits = StringBuilder()
        var i = 0
        while (i < s.length) {
            val c = s[i]
            // The international trunk zero — `+CC (0) …` — drops in E.164; remove the whole group
            // so its `0`/space never merges into the local number. Only after some digits, so a
            // leading `(0)` is kept.
            if (c == '(' && digits.isNotEmpty()) {
                val trunk = trunkZeroEnd(s, i)
                if (trunk >= 0) { i = trunk + 1; continue }
            }
            val d = asciiDigit(c)
            when {
                d != null -> digits.append(d)
                // Only a plus at index 0 is skipped; a plus anywhere else falls to the else branch
                // and rejects the input.
                i == 0 && plus -> {}
                c in SEPARATORS -> {}
                else -> return null
            }
            i++
        }
        val n = digits.toString()
        return when {
            plus -> withCountryCode(n)
            // A leading "00" is the international prefix and is handled like '+'.
            n.startsWith("00") -> withCountryCode(n.drop(2))
            // A 0-prefixed Afghan local number (02…–07…): strip the trunk 0 and prefix +93.
            n.length == 10 && n[0] == '0' && n[1] in '2'..'7' -> "+93${n.drop(1)}"
            // Afghan number already carrying the 93 country code, just without '+'.
            n.startsWith("93") && n.length == 11 -> "+$n"
            // For example "700123456" becomes "+93700123456".
            n.length == 9 && n[0] == '7' -> "+93$n"
            else -> null
        }
    }

    // Digits after an international prefix: drop a trunk 0 embedded after +93 ("+93 0700…"),
    // then validate the length.
    private fun withCountryCode(n: String): String? {
        val fixed = when {
            // For example "+93 0700 123 456" gives "930700123456", which becomes "93700123456".
            n.length == 12 && n.startsWith("930") && n[3] in '2'..'7' -> "93" + n.drop(3)
            else -> n
        }
        // Afghan numbers are 93 + 9 digits; reject any other length.
        if (fixed.startsWith("93") && fixed.length != 11) return null
        // 15 digits is the E.164 maximum. A leading 0 cannot be a country code, so "+0…" is
        // rejected.
        return fixed.takeIf { it.length in 8..15 && it[0] != '0' }?.let { "+$it" }
    }

    // If the parenthesised group at [open] is a bare international trunk zero — `(`, optional
    // spaces, `0`, optional spaces, `)` — return the index of its closing `)`; otherwise -1. Only a
    // bare `0` matches, so multi-digit groups like `(021)` are left as ordinary digits.
    private fun trunkZeroEnd(s: String, open: Int): Int {
        var j = open + 1
        // Only space and NBSP may pad the trunk zero; any other character fails the match.
        while (j < s.length && s[j] in SPACES) j++
        if (j >= s.length || asciiDigit(s[j]) != '0') return -1
        j++
        while (j < s.length && s[j] in SPACES) j++
        return if (j < s.length && s[j] == ')') j else -1
    }

    /** Digits-only international number as WhatsApp expects, or null if invalid. */
    fun forWhatsApp(raw: String): String? = international(raw)?.removePrefix("+")

    /**
     * Both digit ranges are contiguous, so the offset from their zero gives the ASCII digit.
     */
    private fun asciiDigit(c: Char): Char? = when (c) {
        in '0'..'9' -> c
        in '۰'..'۹' -> '0' + (c - '۰')   // Persian ۰-۹
        in '٠'..'٩' -> '0' + (c - '٠')   // Arabic-Indic ٠-٩
        else -> null
    }

    private val SPACES = setOf(' ', '\u00A0')
    private val SEPARATORS = setOf(
        ' ', '\u00A0', '-', '\u2010', '\u2013', '.', '(', ')', '/',
        '\u200E', '\u200F', '\u200C',   // LRM, RLM, ZWNJ
        '\u202A', '\u202B', '\u202C',   // LRE, RLE, PDF
        '\u2066', '\u2067', '\u2069',   // LRI, RLI, PDI
    )
}
