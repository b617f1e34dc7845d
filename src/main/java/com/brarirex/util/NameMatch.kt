package com.brarirex.util

/**
 * Name matching: one place that decides "is this the same name" and which names to suggest while
 * typing.
 */
object NameMatch {

    /**
     * Canonical compare key: Persian/Arabic letter unification (ی/ي/ى/ئ→ی, ک/ك→ک, ة→ه, آ/أ/إ→ا,
     * ZWNJ/NBSP→space), strip tatweel and harakat, lowercase, trim and collapse whitespace — so the
     * same name written with mixed character forms matches. Keeps the display string untouched.
     */
    fun normalize(s: String): String {
        // Pre-sizing to the input length is enough because each character maps to at most one
        // character.
        val b = StringBuilder(s.length)
        for (ch in s) when (ch) {
            'ي', 'ى', 'ئ' -> b.append('ی')
            'ك' -> b.append('ک')
            'ة' -> b.append('ه')
            'أ', 'إ', 'آ' -> b.append('ا')
            '\u200C', '\u00A0' -> b.append(' ')   // ZWNJ, NBSP → space
            'ـ' -> {}                                // tatweel
            in '\u064B'..'\u0652' -> {}              // harakat
            else -> b.append(ch.lowercaseChar())
        }
        return b.toString().trim().replace(SPACES, " ")
    }

    /**
     * True when the two names differ only in letter forms, harakat, case or spacing.
     */
    fun same(a: String, b: String): Boolean = normalize(a) == normalize(b)

    /** First name in [names] equal to [query] after normalization; null if none or [query] is blank. */
    fun exact(query: String, names: Collection<String>): String? {
        val q = normalize(query)
        // A blank query returns null rather than matching a blank name.
        if (q.isEmpty()) return null
        return names.firstOrNull { normalize(it) == q }
    }

    /**
     * Typeahead: names matching [query], ranked exact → prefix → word prefix (ignoring a leading
     * `[`) → plain `contains`, then shorter names first, then alphabetically.
     */
    fun suggest(query: String, names: Collection<String>, limit: Int = 6): List<String> {
        val q = normalize(query)
        if (q.isEmpty()) return emptyList()
        // distinctBy keeps the first spelling met in [names] for each normalized key.
        return names.asSequence()
            .filter { it.isNotBlank() }
            .distinctBy { normalize(it) }
            .mapNotNull { n -> rank(q, n)?.let { it to n } }
            .sortedWith(compareBy({ it.first }, { it.second.length }, { it.second }))
            .map { it.second }
            .take(limit)
            .toList()
    }

    /**
     * A lower rank sorts first, and null drops the name from the suggestions.
     */
    private fun rank(q: String, n: String): Int? {
        val k = normalize(n)
        return when {
            k == q -> 0
            k.startsWith(q) -> 1
            // Splitting on a single space is enough because normalize has already collapsed
            // whitespace. For example "[aj] karim" matches "ka" through "karim" and "aj" through
            // "[aj]".
            k.split(' ').any { it.trimStart('[').startsWith(q) } -> 2
            k.contains(q) -> 3
            else -> null
        }
    }

    private val SPACES = "\\s+".toRegex()
}
