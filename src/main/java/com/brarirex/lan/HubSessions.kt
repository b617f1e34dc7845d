package com.brarirex.lan

import com.brarirex.prefs.Settings

/** The live session: created on first use and reused. */
object HubSessions {
    @Volatile
    private var session: HubSession? = null

    /**
     * Settings and platform only matter for the first call; later calls return the same session.
     */
    fun of(settings: Settings, platform: String): HubSession = session
        ?: HubSession(settings, platform = platform).also { session = it }

    /**
     * Null until [of] has run.
     */
    fun current(): HubSession? = session
}
