package com.brarirex.lan

/** Device roles; [wire] is the stored form, [label] the Persian name. */
enum class HubRole(val wire: String, val label: String) {
    OWNER("owner", "گوشیِ صاحبِ کار"),
    WORKER("worker", "گوشیِ کارگر"),
    WALL("wall", "تابلوی دیوار") ;

    /**
     * Matching is exact and case-sensitive; null or unknown text gives null.
     */
    companion object { fun of(s: String?): HubRole? = entries.firstOrNull { it.wire == s } }
}
