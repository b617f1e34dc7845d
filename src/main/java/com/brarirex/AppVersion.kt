package com.brarirex

import com.brarirex.ui.format.fa
import com.brarirex.ui.format.toPersianDigits

/**
 * Version labels for display and for support reports, built from the
 * constants in BuildInfo.
 */
object AppVersion {

    /** Channel name of a tagged, official build. */
    const val RELEASE = "release"

    /** Channel name of a build that is not an official release. */
    const val TEST = "test build"

    /**
     * Looks at the channel only and ignores DIRTY.
     */
    val isRelease: Boolean
        get() = BuildInfo.CHANNEL == RELEASE

    /** Dot-separated version of this build, e.g. "1.12.1". */
    val current: String
        get() = BuildInfo.VERSION

    /** Version with Persian digits; non-release channels are marked as test builds. */
    fun title(version: String = BuildInfo.VERSION, channel: String = RELEASE): String {
        val label = "نسخهٔ ${version.toPersianDigits()}"
        // The default channel is RELEASE, not BuildInfo.CHANNEL, so the test marker shows only
        // when a channel is passed.
        return if (channel == RELEASE) label else "$label، آزمایشی"
    }

    /** Build number and commit, for whoever needs to trace the build. */
    fun detail(code: Int = BuildInfo.CODE, commit: String = BuildInfo.COMMIT): String =
        "شمارهٔ ساخت ${code.fa()} · کامیت $commit"

    /**
     * Says whether this build is an official one, and if not, whether it
     * carries uncommitted changes.
     */
    fun channelNote(
        version: String = BuildInfo.VERSION,
        channel: String = BuildInfo.CHANNEL,
        dirty: Boolean = BuildInfo.DIRTY,
    ): String = when {
        // Checked before dirty, so a release-channel build is called official even when dirty is
        // true.
        channel == RELEASE ->
            "ساختِ رسمی — از روی تگِ v$version ساخته شده."
        dirty ->
            "ساختِ آزمایشی — تغییرِ ثبت‌نشده دارد. به کارگاه ندهید."
        else ->
            "ساختِ آزمایشی — از روی تگِ v$version ساخته نشده. به کارگاه ندهید."
    }

    /**
     * One line for support reports: app name, version, build number, commit
     * (marked "-dirty" when it had uncommitted changes) and channel.
     */
    fun supportLine(
        version: String = BuildInfo.VERSION,
        code: Int = BuildInfo.CODE,
        commit: String = BuildInfo.COMMIT,
        dirty: Boolean = BuildInfo.DIRTY,
        channel: String = BuildInfo.CHANNEL,
    ): String {
        // Marks the commit so that uncommitted builds stand out in reports.
        val id = if (dirty) "$commit-dirty" else commit
        return "${AppInfo.NAME_LATIN} $version ($code) $id $channel"
    }

    /**
     * True when [phone] is an older version than [here]. Only the first three
     * numbers are compared; unparsable versions are never considered behind.
     */
    fun isBehind(phone: String, here: String = current): Boolean {
        val p = parts(phone) ?: return false
        val h = parts(here) ?: return false
        for (i in 0 until minOf(p.size, h.size)) {
            // The first differing part decides: 1.9.5 against 1.12.0 compares 9 with 12, so it is
            // behind.
            if (p[i] != h[i]) return p[i] < h[i]
        }
        // With equal common parts, the shorter version is behind: 1.9 is behind 1.9.0.
        return p.size < h.size
    }

    private fun parts(v: String): List<Int>? {
        // Splits on '.' and '-' and keeps three parts, so "1.12.1-rc" gives [1, 12, 1], but
        // "1.12-rc" gives null because "rc" is not a number.
        val out = v.split('.', '-').take(3).map { it.toIntOrNull() }
        return if (out.isEmpty() || out.any { it == null }) null else out.filterNotNull()
    }

    /** Title followed by the commit. */
    fun short(version: String = BuildInfo.VERSION, commit: String = BuildInfo.COMMIT, channel: String = BuildInfo.CHANNEL): String =
        "${title(version, channel)} · $commit"
}
