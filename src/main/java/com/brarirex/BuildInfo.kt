package com.brarirex

/** Provenance of this build: version, build number, commit and channel. */
object BuildInfo {
    const val VERSION = "1.12.1"
    const val CODE = 19
    const val COMMIT = "1868ec3"
    const val DIRTY = false
    /**
     * Only "release" matches AppVersion.RELEASE, and any other value is treated as a test build.
     */
    const val CHANNEL = "release"
}
