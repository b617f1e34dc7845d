package com.brarirex.platform

import com.brarirex.data.repo.Repo
import com.brarirex.data.repo.observeBreaks
import com.brarirex.ui.vm.MINUTE_MS
import com.brarirex.ui.vm.nextTickDelay
import com.brarirex.util.nowMillis
import com.brarirex.work.ReminderPlan
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import java.time.Instant
import java.time.ZoneId

/**
 * Shift-end and break reminders on the desktop. [run] checks [ReminderPlan] at every minute and
 * at once after any scheduling call, against the stored open shifts and break times, and shows
 * each reminder once through [show] (an in-app notice, or the system tray).
 */
class DesktopReminders(private val repo: Repo, private val show: (title: String, text: String) -> Unit) : Reminders {
    private val wake = Channel<Unit>(Channel.CONFLATED)
    private val done = mutableSetOf<String>()

    override fun scheduleShift(employee: String) { wake.trySend(Unit) }
    override fun cancelShift(employee: String) { wake.trySend(Unit) }
    override fun scheduleBreak(id: Long, hour: Int, minute: Int) { wake.trySend(Unit) }
    override fun cancelBreak(id: Long) { wake.trySend(Unit) }
    override fun reschedule() { wake.trySend(Unit) }

    /** Shows what is due at [now] and not shown before. */
    suspend fun check(now: Long = nowMillis()) {
        val open = repo.observeAttendance().first().filter { it.checkOut == null }
        val t = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault())
        val due = ReminderPlan.shifts(open, now, done) +
            ReminderPlan.breaks(repo.observeBreaks().first(), t.hour * 60 + t.minute, t.toLocalDate().toEpochDay(), open.size, done)
        due.forEach { done += it.key; show(it.title, it.text) }
    }

    /** Runs until cancelled. */
    suspend fun run() {
        while (true) {
            check()
            withTimeoutOrNull(nextTickDelay(nowMillis(), MINUTE_MS)) { wake.receive() }
        }
    }
}
