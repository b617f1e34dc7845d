package com.brarirex.lan

/** Commands sent to the hub, with their wire names and roles. */
enum class HubCommand(val wire: String, val roles: Set<HubRole>) {
    SEWING_DONE("SEWING_DONE", setOf(HubRole.WORKER)),
    ATTENDANCE_IN("ATTENDANCE_IN", setOf(HubRole.WORKER)),
    ATTENDANCE_OUT("ATTENDANCE_OUT", setOf(HubRole.WORKER)),
    NOTE("NOTE", setOf(HubRole.WORKER)),
    /**
     * Owner-only commands never queue, because queues checks only for the WORKER role.
     */
    APPROVE_REQUEST("APPROVE_REQUEST", setOf(HubRole.OWNER)),
    REJECT_REQUEST("REJECT_REQUEST", setOf(HubRole.OWNER)),
    DEBT_FOLLOW_UP("DEBT_FOLLOW_UP", setOf(HubRole.OWNER));

    /** Worker commands are queued. */
    val queues: Boolean get() = roles.contains(HubRole.WORKER)

    companion object {
        // Matching is exact and case-sensitive; a null or unknown name returns null.
        fun of(s: String?): HubCommand? = entries.firstOrNull { it.wire == s }
    }
}
