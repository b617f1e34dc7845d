package com.brarirex.data

/**
 * The text on an attendance card: `EC-<kind>-<code>`, naming whose card it is. Any other text is
 * not one of ours ([CardScan.NotACard]).
 */
object EmployeeCard {

    /** A second tap by the same person within this gap is [CardScan.TooSoon]. */
    const val MIN_GAP_MS = 60_000L

    enum class Kind { TAILOR, INSPECTOR, STAFF }

    private const val PREFIX = "EC-"

    fun encode(kind: Kind, code: String): String = "$PREFIX${kind.name}-${code.trim()}"

    fun decode(text: String): Pair<Kind, String>? {
        val t = text.trim()
        if (!t.startsWith(PREFIX)) return null
        val kind = Kind.entries.firstOrNull { t.startsWith("$PREFIX${it.name}-") } ?: return null
        val code = t.substring(PREFIX.length + kind.name.length + 1)
        return if (code.isBlank()) null else kind to code
    }
}
