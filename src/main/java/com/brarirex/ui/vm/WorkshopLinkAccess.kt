package com.brarirex.ui.vm

/**
 * For non-managers, unknown request types are refused; managers may decide every type.
 */
object WorkshopLinkAccess {

    /**
     * Only managers may run the hub; no feature grant stands in for it.
     */
    fun canRunHub(access: Access): Boolean = access.isManager

    /** Whether this item is one the actor may approve, by its stored request type. */
    fun canDecide(access: Access, type: String): Boolean =
        if (access.isManager) true else when (type) {
            "ATTENDANCE_IN", "ATTENDANCE_OUT" -> access.has(Feature.ATTENDANCE)
            "SEWING_DONE" -> access.has(Feature.SETTLE_WAGES)
            "NOTE" -> access.has(Feature.ATTENDANCE) || access.has(Feature.SETTLE_WAGES)
            else -> false
        }

    /** Anyone permitted one of these may see incoming requests at all. */
    fun seesRequests(access: Access): Boolean =
        access.isManager || access.has(Feature.ATTENDANCE) || access.has(Feature.SETTLE_WAGES)

    const val NOT_YOURS = "این کار با مدیر است، یا با کسی که مدیر اجازه‌اش را داده."
}
