package com.brarirex.platform

/**
 * درِ سکوی یادآوری برای شیفت‌ها و استراحت‌ها.
 */
interface Reminders {
    fun scheduleShift(employee: String)
    fun cancelShift(employee: String)
    /**
     * Break reminders are keyed by id, and cancelBreak needs that same id.
     */
    fun scheduleBreak(id: Long, hour: Int, minute: Int)
    fun cancelBreak(id: Long)

    /** Re-arms every break alarm from the stored break times. */
    fun reschedule()
}
