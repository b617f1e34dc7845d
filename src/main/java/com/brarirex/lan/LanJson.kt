/*
 * Converts between JSON text and plain Kotlin values for the LAN wire. write walks a value
 * recursively through writeTo, which escapes strings with quote and refuses non-finite numbers and
 * unsupported types. parse runs a one-pass recursive-descent Parser whose single cursor i only
 * moves forward: value looks at the next character and hands off to obj, list, string, word or
 * number. parse then insists the cursor reached the end. parseObject and asObject wrap parse for
 * callers that want an object or null instead of an exception.
 */
package com.brarirex.lan

/**
 * Minimal JSON for the LAN wire: objects (insertion-ordered maps with string keys), lists,
 * strings, numbers (whole numbers as Long, others as Double), booleans and null.
 */
object LanJson {
    /** Deeper nesting is refused, so a hostile body cannot exhaust the stack. */
    private const val MAX_DEPTH = 64
    /**
     * matchAt anchors this at the cursor. A leading plus or a bare dot never matches. "01" matches
     * only the 0, so the leftover 1 then fails the caller's separator or end check.
     */
    private val NUMBER = Regex("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")

    fun write(value: Any?): String = StringBuilder().also { writeTo(it, value) }.toString()

    private fun writeTo(sb: StringBuilder, v: Any?) {
        when (v) {
            null -> sb.append("null")
            is String -> quote(sb, v)
            is Boolean -> sb.append(v)
            is Double, is Float -> {
                // NaN and infinities have no JSON form, so they are refused. A finite Double such
                // as 1.0 is appended as "1.0", which parse reads back as a Double.
                require((v as Number).toDouble().isFinite()) { "JSON number is not finite" }
                sb.append(v)
            }
            is Number -> sb.append(v.toLong())
            is Map<*, *> -> {
                sb.append('{')
                var first = true
                // Each key is written as its toString text, in the map's own iteration order.
                for ((k, x) in v) {
                    if (!first) sb.append(',')
                    first = false
                    quote(sb, k.toString())
                    sb.append(':')
                    writeTo(sb, x)
                }
                sb.append('}')
            }
            is Iterable<*> -> {
                sb.append('[')
                v.forEachIndexed { i, x -> if (i > 0) sb.append(','); writeTo(sb, x) }
                sb.append(']')
            }
            else -> throw IllegalArgumentException("JSON cannot hold ${v::class.simpleName}")
        }
    }

    private fun quote(sb: StringBuilder, s: String) {
        sb.append('"')
        for (c in s) when {
            c == '"' -> sb.append("\\\"")
            c == '\\' -> sb.append("\\\\")
            c == '\n' -> sb.append("\\n")
            c == '\r' -> sb.append("\\r")
            c == '\t' -> sb.append("\\t")
            c < ' ' || c == '\u2028' || c == '\u2029' -> sb.append("\\u").append(c.code.toString(16).padStart(4, '0'))
            else -> sb.append(c)
        }
        sb.append('"')
    }

    /** Parses one JSON value; throws [IllegalArgumentException] on malformed text. */
    fun parse(text: String): Any? {
        val p = Parser(text)
        val v = p.value(0)
        p.skipSpace()
        // A valid value followed by anything but whitespace, such as "true x", is refused here.
        require(p.i == text.length) { "JSON has trailing text at ${p.i}" }
        return v
    }

    /** The object in [text], or null when it is blank, malformed or not an object. */
    fun parseObject(text: String): Map<String, Any?>? = asObject(runCatching { parse(text) }.getOrNull())

    /** [v] as an object, or null when it is not a map with string keys. */
    @Suppress("UNCHECKED_CAST")
    fun asObject(v: Any?): Map<String, Any?>? =
        (v as? Map<*, *>)?.takeIf { m -> m.keys.all { it is String } } as Map<String, Any?>?

    private class Parser(val s: String) {
        // This cursor is shared by every parse step. Each step consumes what it reads and leaves i
        // on the first unread char.
        var i = 0

        fun skipSpace() {
            // Only the four JSON whitespace chars are skipped.
            while (i < s.length && s[i] in " \t\r\n") i++
        }

        private fun fail(what: String): Nothing = throw IllegalArgumentException("JSON: $what at $i")

        private fun expect(c: Char) {
            if (i >= s.length || s[i] != c) fail("expected '$c'")
            i++
        }

        fun value(depth: Int): Any? {
            // The top value is depth 0 and containers pass depth + 1 to their elements. A value
            // inside more than 64 nested objects or lists therefore fails here, before any deeper
            // recursion.
            if (depth > MAX_DEPTH) fail("too deep")
            skipSpace()
            if (i >= s.length) fail("unexpected end")
            // Any char that does not open another kind falls to number, which reports a bad value
            // when no number starts here.
            return when (s[i]) {
                '{' -> obj(depth)
                '[' -> list(depth)
                '"' -> string()
                't' -> word("true", true)
                'f' -> word("false", false)
                'n' -> word("null", null)
                else -> number()
            }
        }

        private fun word(w: String, v: Any?): Any? {
            // The whole literal must be present, so "tru" fails. Extra letters, as in "truex", are
            // caught later by the caller's separator or end check.
            if (!s.startsWith(w, i)) fail("bad literal")
            i += w.length
            return v
        }

        private fun obj(depth: Int): Map<String, Any?> {
            expect('{')
            val out = LinkedHashMap<String, Any?>()
            skipSpace()
            // An empty object closes at once. Otherwise a key is required, so a trailing comma as
            // in {"a":1,} fails with "expected key".
            if (i < s.length && s[i] == '}') { i++; return out }
            while (true) {
                skipSpace()
                if (i >= s.length || s[i] != '"') fail("expected key")
                val k = string()
                skipSpace()
                expect(':')
                // A repeated key overwrites the earlier value but keeps the first key's position
                // in the LinkedHashMap.
                out[k] = value(depth + 1)
                skipSpace()
                // After a comma the loop demands another member; anything else must be the closing
                // brace.
                if (i < s.length && s[i] == ',') { i++; continue }
                expect('}')
                return out
            }
        }

        private fun list(depth: Int): List<Any?> {
            expect('[')
            val out = ArrayList<Any?>()
            skipSpace()
            // Once past the empty case, each element goes through value, so a trailing comma sends
            // ']' to number, which fails.
            if (i < s.length && s[i] == ']') { i++; return out }
            while (true) {
                out += value(depth + 1)
                skipSpace()
                if (i < s.length && s[i] == ',') { i++; continue }
                expect(']')
                return out
            }
        }

        private fun string(): String {
            expect('"')
            val sb = StringBuilder()
            while (true) {
                if (i >= s.length) fail("unterminated string")
                val c = s[i++]
                when {
                    c == '"' -> return sb.toString()
                    // Raw chars below space must be escaped inside JSON strings, so an unescaped
                    // newline fails.
                    c < ' ' -> fail("control character in string")
                    c != '\\' -> sb.append(c)
                    // A backslash as the last char has no escape to read.
                    i >= s.length -> fail("unterminated escape")
                    else -> when (val e = s[i++]) {
                        '"', '\\', '/' -> sb.append(e)
                        'b' -> sb.append('\b')
                        'f' -> sb.append('\u000C')
                        'n' -> sb.append('\n')
                        'r' -> sb.append('\r')
                        't' -> sb.append('\t')
                        'u' -> {
                            if (i + 4 > s.length) fail("short \\u escape")
                            val hex = s.substring(i, i + 4)
                            if (!hex.all { it in "0123456789abcdefABCDEF" }) fail("bad \\u escape")
                            sb.append(hex.toInt(16).toChar())
                            i += 4
                        }
                        else -> fail("bad escape")
                    }
                }
            }
        }

        private fun number(): Any {
            // matchAt only matches starting exactly at i, so leading garbage is never skipped.
            val m = NUMBER.matchAt(s, i) ?: fail("bad value")
            i = m.range.last + 1
            val t = m.value
            // Group 2 is the fraction and group 3 the exponent. Only text with neither is a
            // candidate for Long.
            val whole = m.groupValues[2].isEmpty() && m.groupValues[3].isEmpty()
            // For example, "42" gives Long 42 and "1e3" gives Double 1000.0.
            // "12345678901234567890" overflows Long, so toLongOrNull is null and it becomes a
            // Double.
            return (if (whole) t.toLongOrNull() else null) ?: t.toDouble()
        }
    }
}
