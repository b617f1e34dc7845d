/*
 * Checks request decisions on an in-memory database: approving a check-in opens one shift and
 * empties the pending list, and a request already decided is neither applied again nor changed.
 */
package com.brarirex.data

import com.brarirex.data.entities.SyncRequest
import com.brarirex.data.repo.Repo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RepoTest {
    private val db = Db.inMemory()
    private val repo = Repo(db)

    @After
    fun close() = db.close()

    /**
     * The phone's clock (clientAt) is set 60 s before receipt, so the tests can tell which time
     * becomes the check-in.
     */
    private suspend fun request(type: String, at: Long) = db.syncRequestDao().insert(
        SyncRequest(deviceName = "گوشی", worker = "[7] کریم", type = type, summary = "ورود", createdAt = at, receivedAt = at, clientAt = at - 60_000),
    )

    @Test
    fun approvingACheckInOpensAShift() = runBlocking {
        val at = 1_750_000_000_000L
        val id = request("ATTENDANCE_IN", at)
        // A null result means the approval went through.
        assertNull(repo.approveRequest(id))
        val shift = repo.observeAttendance().first().single()
        // The shift names the worker without the bracketed code in front.
        assertEquals("کریم", shift.employee)
        // The check-in uses the phone's time, not the time of receipt.
        assertEquals(at - 60_000, shift.checkIn)
        assertNull(shift.checkOut)
        assertEquals(emptyList<SyncRequest>(), repo.observePendingRequests().first())
    }

    @Test
    fun aDecidedRequestIsNotAppliedAgain() = runBlocking {
        val id = request("ATTENDANCE_IN", 1_750_000_000_000L)
        repo.rejectRequest(id, "نه")
        // A second decision returns this refusal text; no shift appears and the status stays
        // REJECTED.
        assertEquals("این درخواست قبلاً رسیدگی شده.", repo.approveRequest(id))
        assertEquals(0, repo.observeAttendance().first().size)
        assertEquals("REJECTED", db.syncRequestDao().getById(id)!!.status)
    }
}
